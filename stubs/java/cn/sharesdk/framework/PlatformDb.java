// Stand-in for ShareSDK: the signed-in user of a platform (its id), empty until an authorisation completes.
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId;

	PlatformDb() {
	}

	void put(String userId) {
		this.userId = userId;
	}

	void removeAccount() {
		put(null);
	}

	public String getUserId() {
		return userId;
	}
}
