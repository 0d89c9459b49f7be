// Helpers shared by the JNI entry points of the native algorithm library: array copies between
// Java and C++ and the Java exception a failed call throws.
#ifndef NMR_JNI_UTIL_HPP
#define NMR_JNI_UTIL_HPP

#include <jni.h>

#include <stdexcept>
#include <string>
#include <vector>

namespace nmr {

inline void throwJava(JNIEnv *env, const char *message) {
	if (env->ExceptionCheck()) {
		return;
	}
	jclass cls = env->FindClass("java/lang/Exception");
	if (cls != nullptr) {
		env->ThrowNew(cls, message);
	}
}

inline std::vector<double> toVector(JNIEnv *env, jfloatArray array) {
	if (array == nullptr) {
		throw std::invalid_argument("input array is null");
	}
	jsize n = env->GetArrayLength(array);
	std::vector<float> buf(n);
	env->GetFloatArrayRegion(array, 0, n, buf.data());
	return std::vector<double>(buf.begin(), buf.end());
}

inline std::vector<int> toIntVector(JNIEnv *env, jintArray array) {
	if (array == nullptr) {
		throw std::invalid_argument("input array is null");
	}
	jsize n = env->GetArrayLength(array);
	std::vector<int> out(n);
	env->GetIntArrayRegion(array, 0, n, reinterpret_cast<jint *>(out.data()));
	return out;
}

inline jfloatArray toJava(JNIEnv *env, const std::vector<double> &values) {
	std::vector<float> buf(values.begin(), values.end());
	jfloatArray out = env->NewFloatArray(static_cast<jsize>(buf.size()));
	if (out != nullptr) {
		env->SetFloatArrayRegion(out, 0, static_cast<jsize>(buf.size()), buf.data());
	}
	return out;
}

} // namespace nmr

#endif
