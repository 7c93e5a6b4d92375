package fr.torralio.composition

/**
 * This class represents the composition of two functions, such that
 * `inner` is called first and its result given to `outer`.
 */
internal class FunctionComposition<A, B, C>(
        private val outer: (B) -> C,
        private val inner: (A) -> B
) : (A) -> C {
    /**
     * Applies inner then outer, so outer(inner(x)); for x+1 then *2, source 3 gives 8.
     */
    override fun invoke(source: A): C = outer.invoke(inner.invoke(source))
}
