/* Donation links of the article open outside the page. */
document.addEventListener("click", function (event) {
    var link = event.target.closest ? event.target.closest("a.donation") : null;
    if (link) {
        link.setAttribute("target", "_blank");
    }
});
