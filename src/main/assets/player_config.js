/* Connects each player to the app: start and end of playback are reported through the page's
   videoStarted/videoFinished functions, and players in view start by themselves when
   autoPlayEnabled is set. */
var autoPlayEnabled = false;
var articlePlayers = [];

function configurePlayerJs(player, id, url) {
    articlePlayers.push(player);
    player.media.addEventListener("play", function () {
        if (typeof videoStarted === "function") {
            videoStarted(url);
        }
    });
    player.media.addEventListener("ended", function () {
        if (typeof videoFinished === "function") {
            videoFinished(url);
        }
    });
    if (typeof playerPrepared === "function") {
        playerPrepared();
    }
}

function viewPortMoved(top, bottom) {
    for (var i = 0; i < articlePlayers.length; i++) {
        var player = articlePlayers[i];
        var element = document.getElementById(player.id);
        if (!element) {
            continue;
        }
        var rect = element.getBoundingClientRect();
        var elementTop = rect.top + window.pageYOffset;
        var visible = elementTop + rect.height > top && elementTop < bottom;
        if (visible && autoPlayEnabled && player.media.paused && !player.media.ended) {
            player.media.muted = true;
            player.media.play();
        } else if (!visible && !player.media.paused) {
            player.media.pause();
        }
    }
}
