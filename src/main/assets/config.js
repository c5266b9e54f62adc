/* Page set-up once the article body is in place: embedded frames and images fit the screen width. */
(function () {
    var frames = document.getElementsByTagName("iframe");
    for (var i = 0; i < frames.length; i++) {
        frames[i].style.maxWidth = "100%";
    }
    var images = document.getElementsByTagName("img");
    for (var j = 0; j < images.length; j++) {
        images[j].style.maxWidth = "100%";
        images[j].style.height = "auto";
    }
})();
