/* Stand-in for the game's native library (libgame.so): the C++ side only keeps the activity it bridges to. */
#include <jni.h>

static jobject activity;

JNIEXPORT void JNICALL Java_com_galvira_pudin_battle_PuddingActivity_initJNIBridge(JNIEnv *env, jobject thiz)
{
	if (activity)
		(*env)->DeleteGlobalRef(env, activity);
	activity = (*env)->NewGlobalRef(env, thiz);
}
