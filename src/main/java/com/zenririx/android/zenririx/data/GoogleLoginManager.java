/*
 * Lazily builds one Google Sign-In client per manager. The client requests an ID token, a server
 * auth code and the email, and both tokens use the same client id from resources; signOut reuses
 * that client or creates it first.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;

import com.zenririx.android.zenririx.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleLoginManager {

    private GoogleSignInClient mGoogleSignInClient;
    private Context mContext;

    public GoogleLoginManager(Context context) {
        mContext = context;
    }

    /**
     * The first call builds and caches the client, so changing its options needs a new manager.
     */
    public GoogleSignInClient getClient() {
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mContext.getString(R.string.google_login_client_id))
                    .requestServerAuthCode(mContext.getString(R.string.google_login_client_id))
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
        }
        return mGoogleSignInClient;
    }

    public void signOut() {
        getClient().signOut();
    }
}
