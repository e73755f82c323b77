/*
 * Keeps the most recently constructed application object in a static field so any code can reach a
 * Context and string resources without having one passed in.
 */
package chaser.app;

import android.app.Application;
import android.content.Context;

public class App extends Application {
	public static App _instance;
	public App() {
		_instance = this;
	}
	public static Context getContext() {
		return _instance;
	}
    public static String getResString(int res) {
    	return getContext().getResources().getString(res);
    }
}
