/* WordToText native library: the text of Word documents for MainActivity. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_vn_garrevel_WordToText_MainActivity_docConvert(JNIEnv *env, jclass cls, jstring src, jstring dst)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_vn_garrevel_WordToText_MainActivity_docXConvert(JNIEnv *env, jclass cls, jstring src, jstring dst)
{
	return 0;
}
