/*
 * Stand-in for the Zapatec tree script that the KISSy result pages use (Zapatec's own script is served by no
 * registry). new Zapatec.Tree(id, options) turns the <ul> with that id into a tree whose items open and close
 * on a click; options.initLevel is the depth shown open. An item with the class "zpLoadHTML=URL" gets its
 * sub-tree (a <ul>) from URL when it is opened the first time.
 */
var Zapatec = {};

Zapatec.Tree = function (id, options) {
	var root = document.getElementById(id);
	if (root) {
		root.className += " zpTree";
		Zapatec.Tree.setup(root, (options && options.initLevel) || 0, 0);
	}
};

Zapatec.Tree.setup = function (ul, initLevel, level) {
	for (var i = 0; i < ul.children.length; i++) {
		var li = ul.children[i];
		var load = /(^|\s)zpLoadHTML=(\S+)/.exec(li.className);
		var sub = Zapatec.Tree.subTree(li);
		if (!load && !sub) {
			continue;
		}
		if (load) {
			li.zpLoadUrl = load[2];
		}
		if (sub) {
			Zapatec.Tree.setup(sub, initLevel, level + 1);
		}
		li.className += level < initLevel && !load ? " zpExpanded" : " zpCollapsed";
		li.onclick = Zapatec.Tree.toggle;
	}
};

Zapatec.Tree.subTree = function (li) {
	for (var i = 0; i < li.children.length; i++) {
		if (li.children[i].tagName == "UL") {
			return li.children[i];
		}
	}
	return null;
};

Zapatec.Tree.toggle = function (event) {
	event.stopPropagation();
	if (event.target.closest("li") != this || event.target.closest("a")) {
		return;
	}
	var li = this;
	var open = /zpCollapsed/.test(li.className);
	li.className = li.className.replace(open ? "zpCollapsed" : "zpExpanded", open ? "zpExpanded" : "zpCollapsed");
	if (open && li.zpLoadUrl) {
		var url = li.zpLoadUrl;
		li.zpLoadUrl = null;
		var request = new XMLHttpRequest();
		request.open("GET", url);
		request.onload = function () {
			var old = Zapatec.Tree.subTree(li);
			if (old) {
				li.removeChild(old);
			}
			var holder = document.createElement("div");
			holder.innerHTML = request.responseText;
			var sub = holder.querySelector("ul");
			if (sub) {
				li.appendChild(sub);
				Zapatec.Tree.setup(sub, 0, 1);
			}
		};
		request.send();
	}
};
