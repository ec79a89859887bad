// Stand-in for the JPush Android SDK: the callback that reports an alias or tags as set.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
