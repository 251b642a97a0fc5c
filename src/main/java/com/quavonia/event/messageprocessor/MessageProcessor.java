/*
 * Turns a request body into events and queues them for sending. processMessage runs a fixed
 * sequence. It checks the size of the raw text, transforms the text into Event objects with either
 * the built-in records parser or a named MID script include, checks the batch size, and then
 * queues each event. Limits come from the ContextData map in ExtParameters. Static counters shared
 * by all calls build up event counts and handling time, which are logged only while debug logging
 * is enabled.
 */
package com.quavonia.event.messageprocessor;

import com.glide.util.StopWatch;
import com.glide.util.StringUtil;
import com.quavonia.event.data.ExtParameters;
import com.quavonia.mid.probe.event.IEventSender;
import com.quavonia.mid.probe.event.SNEventSenderProvider;
import com.quavonia.mid.script.MIDScript;
import com.quavonia.mid.script.MIDScriptIncludes;
import com.quavonia.mid.script.MIDScriptType;
import com.quavonia.mid.stats.MidStepRecorder;
import com.snc.commons.eventmgmt.Event;
import com.snc.sw.log.DiscoLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcessor implements IMessageProcessor{

	private DiscoLog fLog = DiscoLog.getLogger(getClass());
	private IEventSender fEventSender = SNEventSenderProvider.getEventSender();
	/**
	 * Shared by every request thread, hence atomic; eventsHandleTime sums the watch times, which
	 * are read as milliseconds when divided by 1000.
	 */
	private static AtomicInteger numberOfHandledEvents = new AtomicInteger();
	private static AtomicInteger eventsHandleTime = new AtomicInteger();
	private static final IMessageProcessor INSTANCE = new MessageProcessor();
	
	private final int TIME_TO_WAIT_BEFORE_PRINT_SEC = 60;
	private final int MAX_EVENTS_BEFORE_PRINT = 1000;
	
	private final String DEFAULT_TRANSFORM_NAME = "jsonv2"; 
	
	private void writePerformanceStatistics(int numberOfEvents,long passedTime){
		
		if (!fLog.isDebugEnabled()) {
			return;
		} 
		
		// This is summed processing time, not wall-clock time, so concurrent requests can push it
		// past the real interval.
		double ellapsedTimeInSeconds = ((double)eventsHandleTime.get())/1000;
		int eventsNum = numberOfHandledEvents.get();
		// Logs once the summed time passes 60 seconds, or once more than 1000 events are counted
		// with nonzero time, which also avoids dividing by zero. For example, 1200 events over 2.5
		// seconds logs 480 per second.
		if (ellapsedTimeInSeconds>TIME_TO_WAIT_BEFORE_PRINT_SEC ||
				(eventsNum >MAX_EVENTS_BEFORE_PRINT && ellapsedTimeInSeconds>0)){
			synchronized (numberOfHandledEvents) {
				if (ellapsedTimeInSeconds>TIME_TO_WAIT_BEFORE_PRINT_SEC ||
						(eventsNum >MAX_EVENTS_BEFORE_PRINT && ellapsedTimeInSeconds>0)){
					DecimalFormat df = new DecimalFormat(); 
				    df.setMaximumFractionDigits(2);
					double eventsPerSecond = eventsNum/ellapsedTimeInSeconds;
					fLog.info("MID Rest MessageProcessor: Handle "+ eventsNum+
							" events in "+ellapsedTimeInSeconds +" seconds ("+df.format(eventsPerSecond)+" per secod)");
					if (ellapsedTimeInSeconds>TIME_TO_WAIT_BEFORE_PRINT_SEC){
						numberOfHandledEvents.set(0);
						eventsHandleTime.set(0);
					} else {
						eventsHandleTime.set(0);
						numberOfHandledEvents.set(0);
					}
				}
			}
		}
		
		// The current message is counted after any reset, so it opens the next window.
		numberOfHandledEvents.addAndGet(numberOfEvents);
		eventsHandleTime.addAndGet((int) passedTime);
	}


	private MessageProcessor(){
		//private to prevent instantiation from outside
	}
	
	public static IMessageProcessor getInstance(){
		return INSTANCE;
	}
	
	private List<Event> transform(String scriptName, String message){
        // Script names must carry this prefix; for example, TransformEvents_Foo passes, while Foo
        // is rejected before any lookup.
        if ( ! scriptName.startsWith("TransformEvents_") ) {
            throw new IllegalArgumentException("Transform header value must start with the prefix: TransformEvents_");
        }
        
        String scriptInclude = new MIDScriptIncludes().getScriptInclude(scriptName);
        if (StringUtil.nil(scriptInclude)){
        	throw new IllegalArgumentException("Transform script: " + scriptName + " does not exist");
        }
		
        // For TransformEvents_Foo this yields var mssi = new TransformEvents_Foo();
        // mssi.transform(); and the script reads the raw body from the messageBody global.
        String scriptToReplace = "var mssi = new %script%(); mssi.transform();";
        String script = scriptToReplace.replace("%script%", scriptName);

        MIDScript mms = new MIDScript(MIDScriptType.AD_HOC, "Transform", script);
        mms.setGlobal("messageBody", message);
        List<Event> events = (List<Event>)mms.evaluate();
        
        // An evaluation error is read back from the script rather than thrown, then turned into an
        // IllegalArgumentException that names the script.
        Throwable evaluateException = mms.getEvaluateException();
        String errorMessageString = null;
        if (evaluateException != null){
        	errorMessageString = evaluateException.toString();
        }
        		
        if (StringUtil.nil(errorMessageString)) {
            return events;
        } else {
            throw new IllegalArgumentException("Failed to run " + scriptName + ": " + errorMessageString);
        }
	}
	
	public void processMessage(String message, String transformType) throws Exception {
		StopWatch watch = new StopWatch();
		watch.start();
    	validateMessage(message);
    	
    	List<Event> events = transformMessage(transformType, message);
    	
    	int numberOfEvents = putEventsOnQueue(events);
    	if (numberOfEvents > 0){
    		writePerformanceStatistics(numberOfEvents, watch.getTime());
    	}
	}

	
	private void checkBulkSize(int size){
    	// Empty batches are rejected, and so are batches above max_bulk_size, which defaults to
    	// 500; 501 events fail and 500 pass.
    	if (size == 0){
    		throw new IllegalArgumentException("No events found on message");
    	}
    	
		int maxBulkSize = getParameter("max_bulk_size", 500);

		if (size > maxBulkSize) {
    		throw new IllegalArgumentException("Bulk size of events is too big: (" + size + " events). Maximum valid number of events in a message: " + maxBulkSize);
    	}
	}
	
	
	private List<Event> parsedJsonToEvents(String jsonEvents) throws JSONException{
        List<Event> events = new ArrayList<Event>();
        
        // Expects an object whose records array holds one object per event; a missing array throws
        // JSONException.
        JSONObject json = new JSONObject(jsonEvents);
		
    	JSONArray jsonArr = json.getJSONArray("records");
    	// The batch is checked before any event is built, so an oversized message creates no
    	// events.
    	checkBulkSize(jsonArr.length());
    	for (int i=0; i<jsonArr.length(); i++){
    		JSONObject eventJson = jsonArr.getJSONObject(i);
    		
    		Event event = new Event();
    		String additionalInfo = null;
    		// additional_info goes through the event's parsed-info setter and is skipped in the
    		// field loop below.
    		if (eventJson.has("additional_info")){
    			additionalInfo = eventJson.getString("additional_info");
    		}
    		
    		if (StringUtil.notNil(additionalInfo)){
    			event.setParsedAdditionalInfo(additionalInfo);
    		}
			
    		for (String key: eventJson.keySet()){
    			if (StringUtil.nil(key)){
    				continue;
    			}
    			if (key.equals("additional_info")){
    				continue;
    			}
    			// Non-string values are stored as their text, so a severity of 3 becomes "3";
    			// description maps to the event text instead of a field.
    			String value = eventJson.get(key).toString();
    			if (StringUtil.nil(value)){
    				continue;
    			}
    			if (key.equals("description")){
    				event.setText(value);
    			} else {
    				event.setField(key, value);
    			}
    		}

    		events.add(event);
    	}
		return events;
	}
	
	private int putEventsOnQueue(List<Event> events){
    	MidStepRecorder.get().startStep("processMessage putEventsOnQueue");
       	for (Event event:events){
    		// An event without a time of event gets the current GMT time before it is queued.
    		if (StringUtil.nil(event.getTimeOfEvent())){
    			event.setGMTNowTimeOfEvent();
   			}
    		boolean success = fEventSender.sendEvent(event);
    		// A refused event stops the loop; events queued before it are not withdrawn, and the
    		// request reports failure.
    		if (!success){
   		         throw new IllegalArgumentException("Events could not be added to events queue for bulk sending. " +
   		         		"For specific error details, check in the MID log file");
   		    }
       	   }
      		return events.size();
	}
	
	
	
	protected List<Event> transformMessage(String name, String message) throws JSONException{
		List<Event> events = new ArrayList<Event>();

		// A null or empty name, or jsonv2, selects the built-in records parser; any other name
		// runs a transform script.
		if (StringUtil.notNil(name) && !name.equals(DEFAULT_TRANSFORM_NAME)){
        	MidStepRecorder.get().startStep("processMessage transform");
        	events = transform(name, message);
        	// A null script result skips the bulk check and falls through to the no-events error
        	// below.
        	if (events != null){
        		checkBulkSize(events.size());
        	}
        } else{
        	MidStepRecorder.get().startStep("processMessage transformJsonv2");
            events = parsedJsonToEvents(message);
        }
		
		if (events == null){
			throw new IllegalArgumentException("No events found on message");
		}
		return events;
	}
	
	private int getParameter(String parameterName, int defaultVal){
		int intValue = 0;
		// Values come from the ContextData map. A missing or empty value gives the default, and
		// unparsable text such as abc is logged and also gives the default.
		String stringValue = ExtParameters.getInstance().getExtParameters().get(parameterName);
		if (StringUtil.notNil(stringValue)){
			try{
				intValue = Integer.parseInt(stringValue);
			} catch (Exception e){
				fLog.error("Failed to parse int parameter: " + parameterName);
				intValue = defaultVal;
			}
		} else {
			intValue = defaultVal;
		}
		return intValue;
	}
	
	protected void validateMessage(String message) throws Exception{
    	MidStepRecorder.get().startStep("processMessage validateMessage");

    	// The limit counts characters of the body and defaults to 1000000.
    	int maxMessageSize = getParameter("max_message_size", 1000000);
    	if (message.length() > maxMessageSize){
    		throw new IllegalArgumentException("Message size is too big: (" + message.length() + " characters). Maximum valid message size is: " + maxMessageSize + " characters.");
    	}
	}
}
