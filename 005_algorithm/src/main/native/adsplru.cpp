// NativeADSpLRU.ADSpLRU: the ADMM solver SILT (008 SiltAlgorithm) uses for DOSY. It solves
// min 1/2 |K X - Y|^2 + lambda1 |X|_* (reweighted) + lambda2 |X|_1 subject to X >= 0, with
// splitting variables V1 = K W, V2..V4 = W and an adaptive penalty mu (Armadillo on OpenBLAS).
// Arguments as SiltAlgorithm passes them: Y (gradients x points), K (gradients x diffusion
// coefficients), lambda1, lambda2, mu; the result X is diffusion coefficients x points.
#include "jni_util.hpp"

#include <armadillo>

#include <cmath>

namespace {

arma::mat toMat(JNIEnv *env, jobjectArray array) {
	if (array == nullptr || env->GetArrayLength(array) == 0) {
		throw std::invalid_argument("input matrix is empty");
	}
	int rows = env->GetArrayLength(array);
	arma::mat m;
	for (int i = 0; i < rows; ++i) {
		jdoubleArray row = static_cast<jdoubleArray>(env->GetObjectArrayElement(array, i));
		if (row == nullptr) {
			throw std::invalid_argument("missing matrix row");
		}
		int cols = env->GetArrayLength(row);
		if (i == 0) {
			m.set_size(rows, cols);
		} else if (cols != static_cast<int>(m.n_cols)) {
			throw std::invalid_argument("matrix rows differ in length");
		}
		std::vector<double> buf(cols);
		env->GetDoubleArrayRegion(row, 0, cols, buf.data());
		env->DeleteLocalRef(row);
		for (int j = 0; j < cols; ++j) {
			m(i, j) = buf[j];
		}
	}
	return m;
}

jobjectArray toJava(JNIEnv *env, const arma::mat &m) {
	jclass rowClass = env->FindClass("[D");
	jobjectArray out = env->NewObjectArray(static_cast<jsize>(m.n_rows), rowClass, nullptr);
	std::vector<double> buf(m.n_cols);
	for (arma::uword i = 0; i < m.n_rows && out != nullptr; ++i) {
		for (arma::uword j = 0; j < m.n_cols; ++j) {
			buf[j] = m(i, j);
		}
		jdoubleArray row = env->NewDoubleArray(static_cast<jsize>(m.n_cols));
		env->SetDoubleArrayRegion(row, 0, static_cast<jsize>(m.n_cols), buf.data());
		env->SetObjectArrayElement(out, static_cast<jsize>(i), row);
		env->DeleteLocalRef(row);
	}
	return out;
}

arma::mat adsplru(arma::mat Y, arma::mat K, double lambda1, double lambda2, double mu) {
	if (K.n_rows != Y.n_rows) {
		throw std::invalid_argument("kernel rows differ from data rows");
	}
	// Normalisation by the RMS of the data.
	double normY = arma::norm(Y, "fro") / std::sqrt(static_cast<double>(Y.n_elem));
	Y /= normY;
	K /= normY;

	const arma::uword specNum = Y.n_rows, specDataSize = Y.n_cols, diffCoefNum = K.n_cols;
	const int maxIter = 2000;
	const double epsilon = 1.0e-5;
	const double tol = std::sqrt((3.0 * diffCoefNum + specNum) / 2.0 * specDataSize / 2.0) * epsilon;

	const arma::mat kT = K.t();
	const arma::mat kInv = arma::inv(kT * K + 3.0 * arma::eye(diffCoefNum, diffCoefNum));

	arma::mat W = kInv * kT * Y;
	arma::mat V1 = K * W, V2 = W, V3 = W, V4 = W;
	arma::mat D1(specNum, specDataSize, arma::fill::zeros);
	arma::mat D2(diffCoefNum, specDataSize, arma::fill::zeros), D3 = D2, D4 = D2;
	arma::mat V10, V20, V30, V40;
	double resP = INFINITY, resD = INFINITY;
	for (int i = 1; i <= maxIter && (std::fabs(resP) > tol || std::fabs(resD) > tol); ++i) {
		if (i % 10 == 1) {
			V10 = V1;
			V20 = V2;
			V30 = V3;
			V40 = V4;
		}
		W = kInv * (kT * (V1 + D1) + (V2 + D2) + (V3 + D3) + (V4 + D4));
		const arma::mat KW = K * W;
		V1 = (mu * (KW - D1) + Y) / (1.0 + mu);

		// Low rank: reweighted shrinkage of the singular values of W - D2.
		arma::mat U, V;
		arma::vec s;
		if (!arma::svd_econ(U, s, V, W - D2)) {
			throw std::runtime_error("SVD failed");
		}
		for (arma::uword k = 0; k < s.n_elem; ++k) {
			double absVal = std::fabs(s(k));
			s(k) = std::max(absVal - lambda1 / mu / (absVal + 1e-12), 0.0);
		}
		V2 = U * arma::diagmat(s) * V.t();

		// Sparsity: reweighted soft thresholding of W - D3.
		V3 = W - D3;
		V3.transform([&](double v) {
			double absVal = std::fabs(v);
			double shrunk = std::max(absVal - lambda2 / mu / (absVal + 1e-12), 0.0);
			return v > 0 ? shrunk : (v < 0 ? -shrunk : 0.0);
		});

		// Non-negativity.
		V4 = arma::clamp(W - D4, 0.0, arma::datum::inf);

		D1 = D1 - KW + V1;
		D2 = D2 - W + V2;
		D3 = D3 - W + V3;
		D4 = D4 - W + V4;

		if (i % 10 == 1) {
			auto sq = [](const arma::mat &m) { return arma::accu(arma::square(m)); };
			resP = std::sqrt(sq(V1 - KW) + sq(V2 - W) + sq(V3 - W) + sq(V4 - W));
			resD = std::sqrt(sq(V1 - V10) + sq(V2 - V20) + sq(V3 - V30) + sq(V4 - V40));
			if (resP > 10 * resD) {
				mu *= 2;
				D1 *= 0.5;
				D2 *= 0.5;
				D3 *= 0.5;
				D4 *= 0.5;
			} else if (resD > 10 * resP) {
				mu /= 2;
				D1 *= 2;
				D2 *= 2;
				D3 *= 2;
				D4 *= 2;
			}
		}
	}
	return arma::clamp(W, 0.0, arma::datum::inf);
}

} // namespace

extern "C" JNIEXPORT jobjectArray JNICALL Java_com_solrotra_nmr_algorithm_fitting_NativeADSpLRU_ADSpLRU(JNIEnv *env,
		jobject, jobjectArray A, jobjectArray ind, jdouble mu, jdouble sls, jdouble dth) {
	// Named as NativeADSpLRU declares them; SiltAlgorithm passes (data, kernel, lambda1, lambda2, mu).
	try {
		arma::mat Y = toMat(env, A);
		arma::mat K = toMat(env, ind);
		return toJava(env, adsplru(Y, K, mu, sls, dth));
	} catch (const std::exception &e) {
		nmr::throwJava(env, e.what());
	}
	return nullptr;
}
