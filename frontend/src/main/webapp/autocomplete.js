/* Offers the words of the index that start with what is typed in a search field (autocomplete.jsf). */
window.addEventListener("load", function () {
	var field = document.querySelector("input[id$=':searchString']");
	if (!field) {
		return;
	}
	var list = document.createElement("datalist");
	list.id = "searchTerms";
	document.body.appendChild(list);
	field.setAttribute("list", list.id);
	field.addEventListener("input", function () {
		var request = new XMLHttpRequest();
		request.open("GET", "autocomplete.jsf?autocomplete=" + encodeURIComponent(field.value));
		request.onload = function () {
			var answer = document.createElement("div");
			answer.innerHTML = request.responseText;
			list.innerHTML = "";
			answer.querySelectorAll("td").forEach(function (term) {
				var option = document.createElement("option");
				option.value = term.textContent.trim();
				list.appendChild(option);
			});
		};
		request.send();
	});
});
