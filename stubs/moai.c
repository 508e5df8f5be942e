/* Stand-in for the native engine, libmoai: it logs each call with its arguments through
 * android.util.Log under the tag "moai". */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, jstring *parts, int count) {
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jobjectArray array = (*env)->NewObjectArray(env, count, string, NULL);
	for (int i = 0; i < count; i++) (*env)->SetObjectArrayElement(env, array, i, parts[i]);
	jmethodID join = (*env)->GetStaticMethodID(env, string, "join",
			"(Ljava/lang/CharSequence;[Ljava/lang/CharSequence;)Ljava/lang/String;");
	jobject line = (*env)->CallStaticObjectMethod(env, string, join,
			(*env)->NewStringUTF(env, " "), array);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	(*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "i",
			"(Ljava/lang/String;Ljava/lang/String;)I"), (*env)->NewStringUTF(env, "moai"), line);
}

JNIEXPORT void JNICALL Java_com_ixlanex_android_IxlanexActivity_nativeOpenUrl(JNIEnv *env,
		jclass type, jstring url) {
	jstring parts[] = { (*env)->NewStringUTF(env, "nativeOpenUrl"), url };
	report(env, parts, 2);
}

JNIEXPORT void JNICALL Java_com_ixlanex_android_IxlanexStore_onLicence(JNIEnv *env, jclass type,
		jint serial, jstring signedData, jstring signature, jstring error) {
	char number[12];
	snprintf(number, sizeof number, "%d", serial);
	jstring parts[] = { (*env)->NewStringUTF(env, "onLicence"), (*env)->NewStringUTF(env, number),
			signedData, signature, error };
	report(env, parts, 5);
}
