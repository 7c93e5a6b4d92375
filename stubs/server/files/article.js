/* Article script served by the stub server (StubServer.java) standing in for the product's site assets. */
document.addEventListener('DOMContentLoaded', function () {
  document.querySelectorAll('[data-scroller]').forEach(function (scroller) {
    scroller.addEventListener('wheel', function (e) { scroller.scrollLeft += e.deltaY; });
  });
});
