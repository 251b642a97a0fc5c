/*
 * Exposes the HTTP endpoints that EventRestServiceManager mounts under /em: a GET ping that
 * reports the event sender's queue state, and two POST routes that take a raw body and a transform
 * script name. Both POST routes go through processEvents. It hands the body to the shared message
 * processor and answers 200 on success or 400 with a JSON error. Its finally block exits the
 * script environment and logs performance statistics whatever the outcome.
 */
package com.quavonia.event.api;

import com.glide.script.RhinoEnvironment;
import com.glide.util.StringUtil;
import com.quavonia.event.EventMessagesFactory;
import com.quavonia.event.messageprocessor.IMessageProcessor;
import com.quavonia.mid.probe.event.IEventSender;
import com.quavonia.mid.probe.event.SNEventSenderProvider;
import com.quavonia.mid.stats.MidStepRecorder;
import com.snc.sw.log.DiscoLog;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Path("/")
public class EventReceiverRest {
	private DiscoLog fLog = DiscoLog.getLogger(getClass());
	private IEventSender fEventSender = SNEventSenderProvider.getEventSender();
	
	/**
	 * Builds the error body; for example, the message x gives {"reason":"","error":"x"}, though
	 * the key order may vary.
	 */
	private String createJsonError(String message){
		JSONObject jsonObjectToReturn = new JSONObject();
		try {
	 	    jsonObjectToReturn.put("reason", "");
	 	    jsonObjectToReturn.put("error", message);
		} catch (JSONException e) {
			fLog.error("Failed to create JSON object: ", e);
		}
		return jsonObjectToReturn.toString();	
	}
	
    @GET
	@Path(value = "/ping")
    public String ping() {
    	JSONObject jsonObjectToReturn = new JSONObject();
    	try {
			// A JSON failure here is only logged, so ping still answers with whatever keys were
			// already put.
			jsonObjectToReturn.put("event_queue_size", fEventSender.getQueueSize());
			jsonObjectToReturn.put("full_queue", fEventSender.isFullQueue());
		} catch (JSONException e) {
			fLog.error("Failed to create JSON object: ", e);
		}
    	
        return jsonObjectToReturn.toString();
    }
	
	private Response processEvents(String scriptName, String events){
		Response response;
		try{
			// The topic and first step label the timings that the collector logs in the finally
			// block.
			MidStepRecorder.get().setTopic("Process json message");
			MidStepRecorder.get().startStep("processMessage");
			IMessageProcessor messageProcessor = EventMessagesFactory.getMessageProcessor();
			messageProcessor.processMessage(events, scriptName);
			response = Response.ok().build();
		} catch (Exception ex){
			fLog.error("Failed to process event message request", ex);
			// Any exception from validation, transform or queueing becomes a 400 whose error text
			// is the exception message.
			response = Response.status(Response.Status.BAD_REQUEST).entity(createJsonError(ex.getMessage())).build();
			
		} finally {
			// Runs on the request thread whether processing succeeded or failed.
			RhinoEnvironment.exit();
			EventMessagesFactory.getMidPerformanceCollector().logStatistics();
		}
		return response;
	}
	
    @POST
    @Path("{transformScriptName}")
    @Consumes({"application/json", "application/xml", "text/plain"})
	public Response processEventMessages(@PathParam("transformScriptName") String transformScriptName, String events) {
    	return processEvents(transformScriptName, events);
    }
	
    @POST
    @Path("inbound_event")
    @Consumes({"application/json", "application/xml", "text/plain"})
	public Response processEventMessagesWithParameters(@HeaderParam("Transform") String scriptNameFromHeader,
			                                   @QueryParam("Transform") String scriptNameParam,
			                                   String events) {
    	
    	if (StringUtil.nil(scriptNameFromHeader) && StringUtil.nil(scriptNameParam)){
    		return Response.status(Response.Status.BAD_REQUEST).entity(createJsonError("Transform parameter has not been provided on the request header or as a URL parameter")).build();
    	}
    	
    	String scriptName;
    	// The query parameter wins when both are given; for example, header A with ?Transform=B
    	// uses B.
    	if (StringUtil.notNil(scriptNameParam)){
    		scriptName = scriptNameParam;
    	} else {
    		scriptName = scriptNameFromHeader;
    	}
    	
    	return processEvents(scriptName, events);
	}
}
