var TransformEvents_Throws = function() {};
TransformEvents_Throws.prototype.transform = function() {
	throw "cannot read " + messageBody;
};
