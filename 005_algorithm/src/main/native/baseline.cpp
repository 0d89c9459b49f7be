// Penalised least-squares baselines of LPInterface: arPLS, iarPLS, asPLS and the Whittaker
// smoother. Each fit solves (W + lambda * A * D'D) z = W y, D the second-difference operator, with
// LAPACK's banded solver (bandwidth 2), so the cost grows linearly with the point count.
#include "jni_util.hpp"

#include <cmath>
#include <cstddef>

extern "C" {
void dgbsv_(const int *n, const int *kl, const int *ku, const int *nrhs, double *ab, const int *ldab, int *ipiv,
		double *b, const int *ldb, int *info);
}

namespace {

const double DIFF2[3] = { 1.0, -2.0, 1.0 };

/** asPLS solve: (diag(w) + diag(alpha) lambda D'D) z = w.*y, a general band matrix (dgbsv). */
std::vector<double> smoothAdaptive(const std::vector<double> &y, const std::vector<double> &w,
		const std::vector<double> &alpha, double lambda) {
	int n = static_cast<int>(y.size());
	std::vector<double> z(n);
	for (int i = 0; i < n; ++i) {
		z[i] = w[i] * y[i];
	}
	if (n < 3) {
		return y;
	}
	int kl = 2, ku = 2, ldab = 2 * kl + ku + 1, nrhs = 1, info = 0;
	// LAPACK general band storage: A(i,j) sits at ab[kl + ku + i - j + j * ldab].
	std::vector<double> ab(static_cast<std::size_t>(ldab) * n, 0.0);
	std::vector<int> ipiv(n);
	for (int i = 0; i < n; ++i) {
		ab[kl + ku + i * ldab] = w[i];
	}
	for (int r = 0; r + 2 < n; ++r) {
		for (int a = 0; a < 3; ++a) {
			for (int b = 0; b < 3; ++b) {
				int i = r + a, j = r + b;
				ab[kl + ku + i - j + j * ldab] += alpha[i] * lambda * DIFF2[a] * DIFF2[b];
			}
		}
	}
	dgbsv_(&n, &kl, &ku, &nrhs, ab.data(), &ldab, ipiv.data(), z.data(), &n, &info);
	if (info != 0) {
		throw std::runtime_error("banded solve failed (info " + std::to_string(info) + ")");
	}
	return z;
}

/** Whittaker solve with weights w: (diag(w) + lambda D'D) z = w.*y, the asPLS solve with alpha 1. */
std::vector<double> smooth(const std::vector<double> &y, const std::vector<double> &w, double lambda) {
	return smoothAdaptive(y, w, std::vector<double>(y.size(), 1.0), lambda);
}

/** Signed residuals d = flag * (y - z); a flag of -1 marks a negative peak, turned upwards. */
std::vector<double> residuals(const std::vector<double> &y, const std::vector<double> &z, const std::vector<int> *flags) {
	std::vector<double> d(y.size());
	for (std::size_t i = 0; i < y.size(); ++i) {
		d[i] = y[i] - z[i];
		if (flags != nullptr && (*flags)[i] < 0) {
			d[i] = -d[i];
		}
	}
	return d;
}

/** Mean and sample standard deviation of the negative residuals; false when fewer than two. */
bool negativeStats(const std::vector<double> &d, double &mean, double &sd) {
	double sum = 0, sum2 = 0;
	std::size_t count = 0;
	for (double v : d) {
		if (v < 0) {
			sum += v;
			sum2 += v * v;
			++count;
		}
	}
	if (count < 2) {
		return false;
	}
	mean = sum / count;
	sd = std::sqrt(std::max(0.0, (sum2 - count * mean * mean) / (count - 1)));
	return sd > 0;
}

/** |w - wt| / |w|, the relative change of the weights that ends the iterations. */
double change(const std::vector<double> &w, const std::vector<double> &wt) {
	double num = 0, den = 0;
	for (std::size_t i = 0; i < w.size(); ++i) {
		num += (w[i] - wt[i]) * (w[i] - wt[i]);
		den += w[i] * w[i];
	}
	return den > 0 ? std::sqrt(num / den) : 0;
}

void checkLength(std::size_t expected, std::size_t actual, const char *what) {
	if (expected != actual) {
		throw std::invalid_argument(std::string(what) + " length differs from the data length");
	}
}

/** arPLS (asymmetrically reweighted PLS): logistic weights from the negative residuals. */
std::vector<double> arpls(const std::vector<double> &y, double lambda, double ratio, std::vector<double> w,
		const std::vector<int> *flags, int maxIter) {
	std::vector<double> z = y;
	for (int it = 0; it < maxIter; ++it) {
		z = smooth(y, w, lambda);
		std::vector<double> d = residuals(y, z, flags);
		double m, s;
		if (!negativeStats(d, m, s)) {
			break;
		}
		std::vector<double> wt(y.size());
		for (std::size_t i = 0; i < y.size(); ++i) {
			wt[i] = 1.0 / (1.0 + std::exp(2.0 * (d[i] - (2.0 * s - m)) / s));
		}
		double c = change(w, wt);
		w.swap(wt);
		if (c < ratio) {
			break;
		}
	}
	return z;
}

/** iarPLS (improved arPLS): weights sharpen with the iteration count t through exp(t). */
std::vector<double> iarpls(const std::vector<double> &y, double lambda, double ratio, const std::vector<int> &flags,
		int maxIter) {
	std::vector<double> w(y.size(), 1.0);
	std::vector<double> z = y;
	for (int t = 1; t <= maxIter; ++t) {
		z = smooth(y, w, lambda);
		std::vector<double> d = residuals(y, z, &flags);
		double m, s;
		if (!negativeStats(d, m, s)) {
			break;
		}
		std::vector<double> wt(y.size());
		double e = std::exp(static_cast<double>(t));
		for (std::size_t i = 0; i < y.size(); ++i) {
			double inner = e * (d[i] - 2.0 * s) / s;
			wt[i] = 0.5 * (1.0 - inner / std::hypot(1.0, inner));
		}
		double c = change(w, wt);
		w.swap(wt);
		if (c < ratio) {
			break;
		}
	}
	return z;
}

/**
 * asPLS (adaptive smoothness PLS): the penalty of each point is scaled by its relative residual.
 * The callers (AutoBaselineCorrByIarpls) pass the iteration limit as order and the stopping ratio
 * as asymmetry; range starts the weights (0 over positive peaks) and mask flags negative peaks.
 */
std::vector<double> aspls(const std::vector<double> &y, double lambda, int maxIter, double ratio,
		const std::vector<int> &range, const std::vector<int> &mask) {
	std::size_t n = y.size();
	std::vector<double> w(n), alpha(n, 1.0);
	double total = 0;
	for (std::size_t i = 0; i < n; ++i) {
		w[i] = range[i] != 0 ? 1.0 : 0.0;
		total += w[i];
	}
	if (total < 3) {
		std::fill(w.begin(), w.end(), 1.0);
	}
	std::vector<double> z = y;
	for (int it = 0; it < maxIter; ++it) {
		z = smoothAdaptive(y, w, alpha, lambda);
		std::vector<double> d = residuals(y, z, &mask);
		double m, s;
		if (!negativeStats(d, m, s)) {
			break;
		}
		std::vector<double> wt(n);
		double maxAbs = 0;
		for (std::size_t i = 0; i < n; ++i) {
			wt[i] = 1.0 / (1.0 + std::exp(2.0 * (d[i] - s) / s));
			maxAbs = std::max(maxAbs, std::fabs(d[i]));
		}
		double c = change(w, wt);
		w.swap(wt);
		if (c < ratio) {
			break;
		}
		for (std::size_t i = 0; i < n; ++i) {
			alpha[i] = maxAbs > 0 ? std::fabs(d[i]) / maxAbs : 1.0;
		}
	}
	return z;
}

} // namespace

#define LP_CLASS(name) Java_com_solrotra_nmr_algorithm_fid_linearprediction_LPInterface_##name

extern "C" {

JNIEXPORT jfloatArray JNICALL LP_CLASS(arplsBaseLineCorrect___3FFF)(JNIEnv *env, jobject, jfloatArray data,
		jfloat lambda, jfloat ratio) {
	try {
		std::vector<double> y = nmr::toVector(env, data);
		return nmr::toJava(env, arpls(y, lambda, ratio, std::vector<double>(y.size(), 1.0), nullptr, 100));
	} catch (const std::exception &e) {
		nmr::throwJava(env, e.what());
	}
	return nullptr;
}

JNIEXPORT jfloatArray JNICALL LP_CLASS(arplsBaseLineCorrect___3FDD_3F_3II)(JNIEnv *env, jobject, jfloatArray data,
		jdouble lambda, jdouble ratio, jfloatArray weights, jintArray range, jint maxIter) {
	try {
		std::vector<double> y = nmr::toVector(env, data);
		std::vector<double> w = nmr::toVector(env, weights);
		std::vector<int> flags = nmr::toIntVector(env, range);
		checkLength(y.size(), w.size(), "weights");
		checkLength(y.size(), flags.size(), "range");
		return nmr::toJava(env, arpls(y, lambda, ratio, w, &flags, maxIter));
	} catch (const std::exception &e) {
		nmr::throwJava(env, e.what());
	}
	return nullptr;
}

JNIEXPORT jfloatArray JNICALL LP_CLASS(iarplsBaseLineCorrect)(JNIEnv *env, jobject, jfloatArray data, jdouble lambda,
		jdouble ratio, jintArray range, jint maxIter) {
	try {
		std::vector<double> y = nmr::toVector(env, data);
		std::vector<int> flags = nmr::toIntVector(env, range);
		checkLength(y.size(), flags.size(), "range");
		return nmr::toJava(env, iarpls(y, lambda, ratio, flags, maxIter));
	} catch (const std::exception &e) {
		nmr::throwJava(env, e.what());
	}
	return nullptr;
}

JNIEXPORT jfloatArray JNICALL LP_CLASS(asplsBaseLineCorrect)(JNIEnv *env, jobject, jfloatArray data, jdouble lambda,
		jint order, jdouble asymmetry, jintArray range, jintArray mask) {
	try {
		std::vector<double> y = nmr::toVector(env, data);
		std::vector<int> r = nmr::toIntVector(env, range);
		std::vector<int> m = nmr::toIntVector(env, mask);
		checkLength(y.size(), r.size(), "range");
		checkLength(y.size(), m.size(), "mask");
		return nmr::toJava(env, aspls(y, lambda, order, asymmetry, r, m));
	} catch (const std::exception &e) {
		nmr::throwJava(env, e.what());
	}
	return nullptr;
}

JNIEXPORT jfloatArray JNICALL LP_CLASS(whittaker)(JNIEnv *env, jobject, jfloatArray data, jdouble lambda) {
	try {
		std::vector<double> y = nmr::toVector(env, data);
		return nmr::toJava(env, smooth(y, std::vector<double>(y.size(), 1.0), lambda));
	} catch (const std::exception &e) {
		nmr::throwJava(env, e.what());
	}
	return nullptr;
}

} // extern "C"
