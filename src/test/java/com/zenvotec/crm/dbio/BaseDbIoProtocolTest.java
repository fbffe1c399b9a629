/*
 * Drives BaseDbIoProtocol against the test server and checks what comes back. run resets the
 * shared mAck and mResult fields, starts the named procedure with its arguments, then blocks until
 * the informer callback overwrites mAck. One test registers a server-side handler that echoes its
 * first two arguments as a one-row result set. The other test calls a procedure that was never
 * registered.
 */
package com.zenvotec.crm.dbio;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;

import org.junit.Test;

import server.DbIo;

/** A named procedure runs on the server with the caller's arguments; an unknown one is refused. */
public class BaseDbIoProtocolTest extends CrmTestCase {
	private int mAck;
	private String mResult;

	private void run(String proc, Object... args) {
		// -1 means no answer yet. Any ack the callback delivers replaces it, so the wait below
		// ends only when this run's own reply arrives.
		mAck = -1;
		new BaseDbIoProtocol(proc, new BaseDbIoInformer() {
			public void onInformer(int ack, String result) {
				mAck = ack;
				mResult = result;
			}
		}).startDbBaseProcess(args);
		waitFor("the procedure's answer", () -> mAck != -1);
	}

	@Test
	public void procedureGetsTheArgumentsAndAnswersItsResultSets() {
		DbIo.register("P_Echo_Test", (req, args) -> {
			JSONObject row = new JSONObject();
			// DbIo.num and DbIo.str read the handler's arguments by position: 0 is the number and
			// 1 is the string sent by run.
			row.put("n", DbIo.num(args, 0));
			row.put("s", DbIo.str(args, 1));
			JSONArray set = new JSONArray();
			set.add(row);
			JSONArray sets = new JSONArray();
			sets.add(set);
			return sets;
		});
		// The apostrophe, comma and non-Latin character check that the string argument reaches the
		// handler and comes back unchanged.
		run("P_Echo_Test", 12, "O'Neil, 店");
		assertEquals(1, mAck);
		JSONObject row = JSONArray.parseArray(mResult).getJSONArray(0).getJSONObject(0);
		assertEquals(12, row.getIntValue("n"));
		assertEquals("O'Neil, 店", row.getString("s"));
	}

	@Test
	public void unknownProcedureIsRefused() {
		run("P_NoSuchProcedure_M", 1);
		assertEquals(2, mAck);
		// A refused procedure answers with code 2 and an empty result, not a null one.
		assertEquals("", mResult);
	}
}
