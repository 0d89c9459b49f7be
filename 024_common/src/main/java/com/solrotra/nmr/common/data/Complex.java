/*
 * A mutable complex number stored as two doubles. Arithmetic methods build and return a new
 * Complex and leave both operands unchanged, while the setters change the object in place.
 */
package com.solrotra.nmr.common.data;

/**    
 *     
 * 项目名称：reconLib    
 * 类名称：Complex    
 * 类描述： 复数类
 */
public class Complex {
	private double real = 0D; // 实部
	private double image = 0D;// 虚部

	public Complex() {
		this(0d, 0d);
	}

	/**
	 * This reads c through its getters, so passing null throws NullPointerException.
	 */
	public Complex(Complex c) {
		this.real = c.getReal();
		this.image = c.getImage();
	}

	public Complex(double real, double image) {
		this.real = real;
		this.image = image;
	}

	/**
	 * 取共轭复数
	 */
	public Complex conjugate() {
		double tmp_real = real;
		double tmp_image = -1 * image;
		return (new Complex(tmp_real, tmp_image));
	}

	/**
	 * @return the image
	 */
	public double getImage() {
		return image;
	}

	/**
	 * 取模值
	 */
	public double getMod() {
		// For 3+4i this returns 5, while getPower returns 25 without the square root.
		return Math.sqrt(real * real + image * image);
	}

	/**
	 * 取幂值
	 */
	public double getPower() {
		return real * real + image * image;
	}

	/**
	 * @return the real
	 */
	public double getReal() {
		return real;
	}

	/**
	 * 复数-复数
	 */
	public Complex minus(Complex z) {
		double tmp_real = real - z.getReal();
		double tmp_image = image - z.getImage();
		return (new Complex(tmp_real, tmp_image));
	}

	/**
	 * 复数＋复数
	 */
	public Complex plus(Complex z) {
		double tmp_real = z.getReal() + real;
		double tmp_image = z.getImage() + image;
		return (new Complex(tmp_real, tmp_image));
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(double image) {
		this.image = image;
	}

	/**
	 * @param real the real to set
	 */
	public void setReal(double real) {
		this.real = real;
	}

	/**
	 * 复数×复数
	 */
	public Complex times(Complex z) {
		// (a+bi)(c+di) = (ac−bd)+(ad+bc)i; for example, (1+2i)(3+4i) gives −5+10i.
		double tmp_real = real * z.getReal() - image * z.getImage();
		double tmp_image = real * z.getImage() + image * z.getReal();
		return (new Complex(tmp_real, tmp_image));
	}

	public Complex times(double lamda) {
		return new Complex(this.real * lamda, this.image * lamda);
	}

	@Override
	public String toString() {
		// A negative imaginary part prints as, for example, "1.0 + -2.0*i".
		return real + " + " + image + "*i";
	}
	
}
