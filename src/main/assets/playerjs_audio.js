/* A plain HTML5 player with the Playerjs interface the article page uses:
   new Playerjs({id, file, poster}) fills the element with that id with a video or audio element. */
function Playerjs(options) {
    var container = document.getElementById(options.id);
    var isAudio = /\.(mp3|m4a|aac|ogg|wav)(\?|$)/i.test(options.file);
    var media = document.createElement(isAudio ? "audio" : "video");
    media.src = options.file;
    media.controls = true;
    media.preload = "metadata";
    media.setAttribute("playsinline", "");
    if (options.poster) {
        media.poster = options.poster;
    }
    media.style.width = "100%";
    if (!isAudio) {
        media.style.height = "100%";
    }
    container.innerHTML = "";
    container.appendChild(media);
    this.id = options.id;
    this.media = media;
    var self = this;
    setTimeout(function () {
        container.dispatchEvent(new Event("init"));
    }, 0);
    this.api = function (command) {
        if (command === "play") {
            self.media.play();
        } else if (command === "pause") {
            self.media.pause();
        }
    };
}
