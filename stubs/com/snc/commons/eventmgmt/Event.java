// Stand-in for the MID Server's event: a map of the fields sent to the instance.
package com.snc.commons.eventmgmt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class Event {
	private Map<String, String> fFields = new LinkedHashMap<String, String>();

	public void setField(String name, String value) {
		fFields.put(name, value);
	}

	public void setText(String text) {
		setField("description", text);
	}

	public void setParsedAdditionalInfo(String json) {
		setField("additional_info", json);
	}

	public String getTimeOfEvent() {
		return fFields.get("time_of_event");
	}

	public void setGMTNowTimeOfEvent() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		setField("time_of_event", format.format(new Date()));
	}

	public String toString() {
		return new JSONObject(fFields).toString();
	}
}
