// Stand-in for the Baidu location SDK: the listener a LocationClient hands each fix to (on the main thread).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
