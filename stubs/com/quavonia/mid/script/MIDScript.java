// Stand-in for the MID Server's script runner, on Rhino. A name the script uses and the scope
// lacks is looked up as a script include and evaluated into the scope first. The context entered
// here is left by RhinoEnvironment.exit().
package com.quavonia.mid.script;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class MIDScript {
	private String fName;
	private String fScript;
	private Map<String, Object> fGlobals = new HashMap<String, Object>();
	private Throwable fEvaluateException;

	public MIDScript(MIDScriptType type, String name, String script) {
		fName = name;
		fScript = script;
	}

	public void setGlobal(String name, Object value) {
		fGlobals.put(name, value);
	}

	public Object evaluate() {
		Context cx = Context.enter();
		try {
			Scriptable scope = new IncludeScope(cx);
			for (Map.Entry<String, Object> global : fGlobals.entrySet())
				ScriptableObject.putProperty(scope, global.getKey(), Context.javaToJS(global.getValue(), scope));
			Object result = cx.evaluateString(scope, fScript, fName, 1, null);
			if (result instanceof Wrapper)
				return ((Wrapper) result).unwrap();
			return result instanceof Undefined ? null : result;
		} catch (Exception e) {
			fEvaluateException = e;
			return null;
		}
	}

	public Throwable getEvaluateException() {
		return fEvaluateException;
	}

	private static class IncludeScope extends ImporterTopLevel {
		IncludeScope(Context cx) {
			super(cx);
		}

		public Object get(String name, Scriptable start) {
			Object value = super.get(name, start);
			if (value == NOT_FOUND) {
				String include = new MIDScriptIncludes().getScriptInclude(name);
				if (include != null) {
					Context.getCurrentContext().evaluateString(this, include, name, 1, null);
					value = super.get(name, start);
				}
			}
			return value;
		}
	}
}
