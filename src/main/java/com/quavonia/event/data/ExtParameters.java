/*
 * Keeps one shared set of the extension's parameters and context; EventsManager sets it and the
 * message processor reads it. Setting the parameters also parses the ContextData entry as a JSON
 * map, whose entries act as limits such as max_bulk_size.
 */
package com.quavonia.event.data;

import com.glide.util.JSONUtil;
import com.glide.util.StringUtil;
import com.snc.automation_common.mid.extension.api.ExtensionContext;
import com.snc.sw.log.DiscoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ExtParameters {
	private DiscoLog fLog = DiscoLog.getLogger(getClass());
	private Map<String,String> fParameters = new HashMap<String,String>();
	private Map<String, String> fExtParameters = new HashMap<String, String>();
	private ExtensionContext fContext;

	private static final ExtParameters INSTANCE = new ExtParameters();
	
	private ExtParameters(){
	}
	
	

	public ExtensionContext getContext() {
		return fContext;
	}



	public void setContext(ExtensionContext fContext) {
		this.fContext = fContext;
	}



	public static ExtParameters getInstance(){
		return INSTANCE;
	}
	
	public Map<String,String> getParameters(){
		return fParameters;
	}
	
	public void setParameters(Map<String,String> parameters){
		// The caller's map itself is stored, not a copy.
		this.fParameters = parameters;
		fExtParameters = getExtJsonParameters(parameters);
	}
	
	private Map<String, String> getExtJsonParameters(Map<String,String> parameters){
    	Map<String, String> params = new HashMap<String, String>();
		// Missing, empty or invalid ContextData leaves an empty map, so every limit lookup falls
		// back to its default.
		String jsonParameters = parameters.get("ContextData");
		if (StringUtil.notNil(jsonParameters)){
			try {
				params = JSONUtil.parseMap(jsonParameters);
			} catch (JSONException e) {
				fLog.error("Error when parsing extension json parameters: " + jsonParameters, e);
			}
		}
		return params;
	}
	
	public Map<String, String> getExtParameters(){
		return fExtParameters;
	}
	
}
