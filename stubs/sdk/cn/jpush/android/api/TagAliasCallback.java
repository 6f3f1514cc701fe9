/*
 * Stand-in for the JPush SDK (not the SDK itself): the answer to setAlias. Code 0 is success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
