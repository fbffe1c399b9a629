/*
 * Runs visit scheme scripts with Rhino. init builds one shared scope holding the standard objects
 * and a CallContext named context, then evaluates the script in it. runScript calls a named
 * function or evaluates a snippet in that scope, and exit drops the scope and the singleton. init
 * must come before runScript, which returns null while no scope exists. Each call enters and exits
 * its own Rhino Context around the work.
 */
package com.zenvotec.crm.javascript;

import android.content.Context;

import com.zenvotec.framework.debug.YXLog;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * 拜访方案脚本(jscode)的执行：脚本中用context访问界面控件(CallContext)，事件按函数名执行
 */
public class JSManager {
	private static final String TAG = "JSManager";
	private static JSManager mInstance;
	/**
	 * Shared between init and runScript; null before init and after exit.
	 */
	private Scriptable mScope;

	private JSManager() {
	}

	/**
	 * The context argument is not used.
	 */
	public static JSManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new JSManager();
		}
		return mInstance;
	}

	private org.mozilla.javascript.Context enter() {
		org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
		// 解释执行，不生成字节码
		cx.setOptimizationLevel(-1);
		return cx;
	}

	/**
	 * 载入方案脚本，脚本为空时只建立带context对象的空环境
	 */
	public void init(String jsCode) {
		org.mozilla.javascript.Context cx = enter();
		try {
			// Each init makes a fresh scope, discarding the previous script's functions.
			mScope = cx.initStandardObjects();
			ScriptableObject.putProperty(mScope, "context",
					org.mozilla.javascript.Context.javaToJS(new CallContext(), mScope));
			if (jsCode != null && jsCode.length() > 0) {
				cx.evaluateString(mScope, jsCode, "jscode", 1, null);
			}
		} catch (RhinoException e) {
			// Script errors are only logged; the scope keeps whatever the script defined before
			// the error.
			YXLog.e(TAG, "init script error: " + e.getMessage());
		} finally {
			// Exiting in finally pairs every enter with an exit, even when the script throws.
			org.mozilla.javascript.Context.exit();
		}
	}

	/**
	 * 执行事件：fun为脚本中的函数名时以args调用，否则把fun当作脚本执行(参数放在args中)
	 */
	public Object runScript(String fun, String[] args) {
		if (mScope == null || fun == null || fun.length() == 0) {
			return null;
		}
		org.mozilla.javascript.Context cx = enter();
		try {
			Object obj = mScope.get(fun, mScope);
			// A name bound to a function is called with args as its arguments and the scope as
			// this. Any other value falls through, and fun is run as source text.
			if (obj instanceof Function) {
				return ((Function) obj).call(cx, mScope, mScope, args);
			}
			// Snippets see the arguments through a global args variable, which each call
			// overwrites.
			ScriptableObject.putProperty(mScope, "args", org.mozilla.javascript.Context.javaToJS(args, mScope));
			return cx.evaluateString(mScope, fun, "event", 1, null);
		} catch (RhinoException e) {
			YXLog.e(TAG, "run script error: " + e.getMessage());
		} finally {
			org.mozilla.javascript.Context.exit();
		}
		// Reached only when a script error was caught.
		return null;
	}

	/**
	 * 离开界面时释放脚本环境
	 */
	public void exit() {
		// The next getInstance creates a new manager, which needs init again.
		mScope = null;
		mInstance = null;
	}
}
