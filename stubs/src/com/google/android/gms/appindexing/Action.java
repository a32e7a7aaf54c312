// Stand-in for Google Play services' App Indexing Action: a type, object and status.
package com.google.android.gms.appindexing;

public final class Action {
	public static final class Builder {
		private final Action action = new Action();

		public Builder(String actionType) {
			action.type = actionType;
		}

		public Builder setObject(Thing object) {
			action.object = object;
			return this;
		}

		public Builder setActionStatus(String status) {
			action.status = status;
			return this;
		}

		public Action build() {
			return action;
		}
	}

	String type, status;
	Thing object;
}
