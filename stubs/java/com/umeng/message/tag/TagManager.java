/*
 * Stand-in for the Umeng push SDK's TagManager (the push service cannot be had here): there is
 * no push server, so every tag call answers a failed Result.
 */
package com.umeng.message.tag;

public class TagManager {

	public static class Result {
		public String status = "fail";
		public String msg = "push service not available";

		@Override
		public String toString() {
			return "status:" + status + ", msg:" + msg;
		}
	}

	public Result add(String... tags) {
		return new Result();
	}

	public Result delete(String... tags) {
		return new Result();
	}
}
