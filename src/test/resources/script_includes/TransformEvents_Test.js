var TransformEvents_Test = function() {};
TransformEvents_Test.prototype.transform = function() {
	var nodes = JSON.parse(messageBody).nodes;
	var events = new Packages.java.util.ArrayList();
	for (var i = 0; i < nodes.length; i++) {
		var event = new Packages.com.snc.commons.eventmgmt.Event();
		event.setField("node", nodes[i]);
		events.add(event);
	}
	return events;
};
