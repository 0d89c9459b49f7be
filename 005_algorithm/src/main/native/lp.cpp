// Linear prediction of LPInterface.lpProcess. Each trace is a complex series (real and imaginary
// rows); its prediction coefficients are fitted by least squares (SVD, Armadillo on OpenBLAS) on
// the effective points and the series is continued over the predicted points. When the prediction
// runs past the end of the data (extending a truncated FID), roots outside the unit circle are
// reflected inside so the continuation cannot grow; inside the data (the mirrored backward
// prediction of LPAlgorithm, where the reversed FID does grow) the fitted model is kept.
#include "jni_util.hpp"

#include <armadillo>

#include <algorithm>
#include <complex>

namespace {

typedef std::complex<double> cx;

struct Range {
	int effstart, effend, lpstart, lpend;
};

/** Coefficients a with x[n] = sum_k a[k] x[n-1-k], fitted on x[effstart..effend]. */
arma::cx_vec fitForward(const std::vector<cx> &x, int order, int effstart, int effend, bool stabilise) {
	int rows = effend - effstart + 1 - order;
	arma::cx_mat A(rows, order);
	arma::cx_vec b(rows);
	for (int r = 0; r < rows; ++r) {
		int n = effstart + order + r;
		b(r) = x[n];
		for (int k = 0; k < order; ++k) {
			A(r, k) = x[n - 1 - k];
		}
	}
	arma::cx_mat U, V;
	arma::vec s;
	if (!arma::svd_econ(U, s, V, A)) {
		throw std::runtime_error("SVD of the prediction matrix failed");
	}
	arma::cx_vec a(order, arma::fill::zeros);
	if (s.n_elem == 0 || s(0) == 0) {
		return a;
	}
	double tol = s(0) * 1e-6;
	arma::cx_vec ub = U.t() * b;
	for (arma::uword i = 0; i < s.n_elem; ++i) {
		if (s(i) > tol) {
			a += V.col(i) * (ub(i) / s(i));
		}
	}
	// Characteristic polynomial z^M - a0 z^(M-1) - ... - a(M-1): reflect roots with |z| > 1.
	arma::cx_vec p(order + 1);
	p(0) = 1.0;
	for (int k = 0; k < order; ++k) {
		p(k + 1) = -a(k);
	}
	arma::cx_vec roots;
	if (!stabilise || !arma::roots(roots, p)) {
		return a;
	}
	bool reflected = false;
	for (arma::uword i = 0; i < roots.n_elem; ++i) {
		if (std::abs(roots(i)) > 1.0) {
			roots(i) = 1.0 / std::conj(roots(i));
			reflected = true;
		}
	}
	if (reflected) {
		std::vector<cx> q(1, 1.0);
		for (arma::uword i = 0; i < roots.n_elem; ++i) {
			q.push_back(0.0);
			for (std::size_t j = q.size() - 1; j > 0; --j) {
				q[j] -= roots(i) * q[j - 1];
			}
		}
		for (int k = 0; k < order; ++k) {
			a(k) = -q[k + 1];
		}
	}
	return a;
}

/**
 * Forward prediction: continues the model from effend + 1 and writes it over lpstart..lpend
 * (and over any point past the input that lies before lpstart). The result has
 * max(x.size(), lpend + 1) points.
 */
std::vector<cx> forward(const std::vector<cx> &x, int order, const Range &r) {
	int n = static_cast<int>(x.size());
	int outLen = std::max(n, r.lpend + 1);
	std::vector<cx> out(x);
	out.resize(outLen);
	arma::cx_vec a = fitForward(x, order, r.effstart, r.effend, r.lpend >= n);
	std::vector<cx> model(x.begin(), x.begin() + r.effend + 1);
	for (int i = r.effend + 1; i <= r.lpend; ++i) {
		cx v = 0.0;
		for (int k = 0; k < order; ++k) {
			v += a(k) * model[i - 1 - k];
		}
		model.push_back(v);
		if (i >= r.lpstart || i >= n) {
			out[i] = v;
		}
	}
	return out;
}

/** lpmode 1 predicts forward; 2 predicts backward (the mirrored forward problem); others copy. */
std::vector<cx> predict(const std::vector<cx> &x, int lpmode, int order, const Range &r) {
	int n = static_cast<int>(x.size());
	if (lpmode == 1) {
		return forward(x, order, r);
	}
	if (lpmode == 2) {
		std::vector<cx> rev(x.rbegin(), x.rend());
		Range m = { n - 1 - r.effend, n - 1 - r.effstart, n - 1 - r.lpend, n - 1 - r.lpstart };
		std::vector<cx> out = forward(rev, order, m);
		return std::vector<cx>(out.rbegin(), out.rend());
	}
	return x;
}

void checkRange(int n, int lpmode, int order, const Range &r) {
	if (order < 1 || r.effstart < 0 || r.effend >= n || r.effend - r.effstart + 1 <= order) {
		throw std::invalid_argument("effective range too short for the coefficient number");
	}
	if (r.lpstart < 0 || r.lpend < r.lpstart || (lpmode == 2 && r.lpend >= n)) {
		throw std::invalid_argument("invalid prediction range");
	}
	if ((lpmode == 1 && r.lpend <= r.effend) || (lpmode == 2 && r.lpstart >= r.effstart)) {
		throw std::invalid_argument("prediction range on the wrong side of the effective range");
	}
}

jobjectArray newTraceArray(JNIEnv *env, int outer, int pointNum) {
	jclass rowClass = env->FindClass("[F");
	jclass traceClass = env->FindClass("[[F");
	jobjectArray out = env->NewObjectArray(outer, traceClass, nullptr);
	for (int i = 0; i < outer && out != nullptr; ++i) {
		jobjectArray trace = env->NewObjectArray(2, rowClass, nullptr);
		for (int c = 0; c < 2; ++c) {
			jfloatArray row = env->NewFloatArray(pointNum);
			env->SetObjectArrayElement(trace, c, row);
			env->DeleteLocalRef(row);
		}
		env->SetObjectArrayElement(out, i, trace);
		env->DeleteLocalRef(trace);
	}
	return out;
}

std::vector<float> readRow(JNIEnv *env, jobjectArray trace, int c) {
	jfloatArray row = static_cast<jfloatArray>(env->GetObjectArrayElement(trace, c));
	if (row == nullptr) {
		throw std::invalid_argument("missing data row");
	}
	std::vector<float> v(env->GetArrayLength(row));
	env->GetFloatArrayRegion(row, 0, static_cast<jsize>(v.size()), v.data());
	env->DeleteLocalRef(row);
	return v;
}

void writeRow(JNIEnv *env, jobjectArray trace, int c, const std::vector<float> &v) {
	jfloatArray row = static_cast<jfloatArray>(env->GetObjectArrayElement(trace, c));
	env->SetFloatArrayRegion(row, 0, static_cast<jsize>(v.size()), v.data());
	env->DeleteLocalRef(row);
}

/** dim 1: inData[trace][re/im][point], one series per trace. */
jobjectArray process1D(JNIEnv *env, jobjectArray inData, int lpmode, int order, const Range &r) {
	int traceNum = env->GetArrayLength(inData);
	int pointNum = 0;
	jobjectArray out = nullptr;
	for (int t = 0; t < traceNum; ++t) {
		jobjectArray trace = static_cast<jobjectArray>(env->GetObjectArrayElement(inData, t));
		std::vector<float> re = readRow(env, trace, 0), im = readRow(env, trace, 1);
		env->DeleteLocalRef(trace);
		int n = static_cast<int>(re.size());
		if (t == 0) {
			checkRange(n, lpmode, order, r);
			pointNum = n;
		}
		if (n != pointNum || im.size() != re.size()) {
			throw std::invalid_argument("traces differ in length");
		}
		std::vector<cx> x(n);
		for (int i = 0; i < n; ++i) {
			x[i] = cx(re[i], im[i]);
		}
		std::vector<cx> y = predict(x, lpmode, order, r);
		if (out == nullptr) {
			out = newTraceArray(env, traceNum, static_cast<int>(y.size()));
		}
		std::vector<float> ore(y.size()), oim(y.size());
		for (std::size_t i = 0; i < y.size(); ++i) {
			ore[i] = static_cast<float>(y[i].real());
			oim[i] = static_cast<float>(y[i].imag());
		}
		jobjectArray otrace = static_cast<jobjectArray>(env->GetObjectArrayElement(out, t));
		writeRow(env, otrace, 0, ore);
		writeRow(env, otrace, 1, oim);
		env->DeleteLocalRef(otrace);
	}
	return out;
}

/** dim 2 and above: inData[point][re/im][column], one series along the first index per column. */
jobjectArray process2D(JNIEnv *env, jobjectArray inData, int lpmode, int order, const Range &r) {
	int n = env->GetArrayLength(inData);
	checkRange(n, lpmode, order, r);
	std::vector<std::vector<float>> re(n), im(n);
	for (int i = 0; i < n; ++i) {
		jobjectArray row = static_cast<jobjectArray>(env->GetObjectArrayElement(inData, i));
		re[i] = readRow(env, row, 0);
		im[i] = readRow(env, row, 1);
		env->DeleteLocalRef(row);
		if (re[i].size() != re[0].size() || im[i].size() != re[0].size()) {
			throw std::invalid_argument("rows differ in length");
		}
	}
	int cols = static_cast<int>(re[0].size());
	int outLen = lpmode == 1 ? std::max(n, r.lpend + 1) : n;
	std::vector<std::vector<float>> ore(outLen, std::vector<float>(cols)), oim(outLen, std::vector<float>(cols));
	std::vector<cx> x(n);
	for (int c = 0; c < cols; ++c) {
		for (int i = 0; i < n; ++i) {
			x[i] = cx(re[i][c], im[i][c]);
		}
		std::vector<cx> y = predict(x, lpmode, order, r);
		for (int i = 0; i < outLen; ++i) {
			ore[i][c] = static_cast<float>(y[i].real());
			oim[i][c] = static_cast<float>(y[i].imag());
		}
	}
	jobjectArray out = newTraceArray(env, outLen, cols);
	for (int i = 0; i < outLen; ++i) {
		jobjectArray row = static_cast<jobjectArray>(env->GetObjectArrayElement(out, i));
		writeRow(env, row, 0, ore[i]);
		writeRow(env, row, 1, oim[i]);
		env->DeleteLocalRef(row);
	}
	return out;
}

} // namespace

extern "C" JNIEXPORT jobjectArray JNICALL Java_com_solrotra_nmr_algorithm_fid_linearprediction_LPInterface_lpProcess(
		JNIEnv *env, jobject, jobjectArray inData, jint lpmode, jint dim, jint cofficientnum, jint effstart,
		jint effend, jint lpstart, jint lpend) {
	try {
		if (inData == nullptr || env->GetArrayLength(inData) == 0) {
			throw std::invalid_argument("input data is empty");
		}
		if (lpmode != 1 && lpmode != 2) {
			return inData;
		}
		Range r = { effstart, effend, lpstart, lpend };
		return dim == 1 ? process1D(env, inData, lpmode, cofficientnum, r)
				: process2D(env, inData, lpmode, cofficientnum, r);
	} catch (const std::exception &e) {
		nmr::throwJava(env, e.what());
	}
	return nullptr;
}
