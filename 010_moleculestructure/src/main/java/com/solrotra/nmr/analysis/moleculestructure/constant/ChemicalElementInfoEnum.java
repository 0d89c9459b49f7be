/*
 * Provides a fixed lookup table of chemical elements, with one constant per element symbol. Each
 * constant carries its symbol string, a list of allowed valences, a single default integer mass
 * and a list of isotope mass numbers. The data is set once through the constructor and only read
 * back through four getters; nothing here computes or checks it. Lookup by symbol can go through
 * the standard valueOf, because each constant's identifier is its symbol.
 */
package com.solrotra.nmr.analysis.moleculestructure.constant;

/**
 * Declaration order is not atomic-number order: the lanthanides La to Lu and the actinides Ac to
 * Lr come after Ds. So ordinal() and values() iteration follow this listing, not the periodic
 * table.
 */
public enum ChemicalElementInfoEnum {

	// Name 名字 , Valence Array 合法化合价列表, default mass 默认质量, mass Array 各种同位素的质量列表

	H("H", new int[1], 1, new int[] { 1, 2, 3 }),

	/**
	 * An int[1] valence array, as for He here, is a one-element array holding 0, not an empty
	 * array. Reading index 0 therefore succeeds and yields 0.
	 */
	He("He", new int[1], 4, new int[] { 3, 4 }),

	Li("Li", new int[1], 7, new int[] { 6, 7 }),

	Be("Be", new int[1], 9, new int[] { 7, 9, 10 }),

	/**
	 * Valences given explicitly are stored as negative numbers, so boron's single entry is -3.
	 */
	B("B", new int[] { -3 }, 11, new int[] { 10, 11 }),

	C("C", new int[] { -4 }, 12, new int[] { 11, 12, 13, 14 }),

	/**
	 * Multi-valence lists run in rising magnitude, here -3 then -5, and likewise for P, S, Cl, As,
	 * Se, Br, Te and I. Index 0 is therefore the smallest magnitude in each of them.
	 */
	N("N", new int[] { -3, -5 }, 14, new int[] { 13, 14, 15 }),

	O("O", new int[] { -2 }, 16, new int[] { 15, 16, 17, 18, 19 }),

	F("F", new int[] { -1 }, 19, new int[] { 18, 19, 20 }),

	Ne("Ne", new int[1], 20, new int[] { 20, 21, 22 }),

	Na("Na", new int[1], 23, new int[] { 22, 23, 24 }),

	Mg("Mg", new int[1], 24, new int[] { 24, 25, 26, 27, 28 }),

	Al("Al", new int[1], 27, new int[] { 26, 27, 28, 29 }),

	Si("Si", new int[] { -4 }, 28, new int[] { 28, 29, 30, 31, 32 }),

	P("P", new int[] { -3, -5 }, 31, new int[] { 31, 32, 33 }),

	S("S", new int[] { -2, -4, -6 }, 32, new int[] { 32, 33, 34, 35, 36, 37, 38 }),

	Cl("Cl", new int[] { -1, -3, -5, -7 }, 35, new int[] { 35, 36, 37, 38, 39 }),

	Ar("Ar", new int[1], 40, new int[] { 36, 37, 38, 39, 40, 41, 42 }),

	K("K", new int[1], 39, new int[] { 39, 40, 41, 42, 43 }),

	Ca("Ca", new int[1], 40, new int[] { 40, 41, 42, 43, 44, 45, 46, 47, 48 }),

	Sc("Sc", new int[1], 45, new int[] { 45, 46 }),

	Ti("Ti", new int[1], 48, new int[] { 44, 45, 46, 47, 48, 49, 50, 51 }),

	V("V", new int[1], 51, new int[] { 48, 49, 50, 51, 52 }),

	Cr("Cr", new int[1], 52, new int[] { 50, 51, 52, 53, 54 }),

	Mn("Mn", new int[1], 55, new int[] { 52, 53, 54, 55, 56 }),

	Fe("Fe", new int[1], 56, new int[] { 54, 55, 56, 57, 58, 59, 60 }),

	Co("Co", new int[1], 59, new int[] { 57, 58, 59, 60 }),

	Ni("Ni", new int[1], 59, new int[] { 57, 58, 59, 60, 61, 62, 63, 64, 66 }),

	Cu("Cu", new int[1], 64, new int[] { 63, 64, 65, 67 }),

	Zn("Zn", new int[1], 65, new int[] { 64, 65, 66, 67, 68, 69, 70 }),

	Ga("Ga", new int[1], 70, new int[] { 66, 67, 69, 70, 71, 72, 73 }),

	Ge("Ge", new int[1], 73, new int[] { 68, 70, 71, 72, 73, 74, 75, 76, 77 }),

	As("As", new int[] { -3, -5 }, 75, new int[] { 71, 73, 74, 75, 76, 77 }),

	Se("Se", new int[] { -2, -4, -6 }, 79, new int[] { 74, 75, 76, 77, 78, 79, 80, 82 }),

	Br("Br", new int[] { -1, -3, -5, -7 }, 79, new int[] { 77, 79, 80, 81, 82 }),

	Kr("Kr", new int[1], 84, new int[] { 78, 80, 81, 82, 83, 84, 85, 86 }),

	Rb("Rb", new int[1], 85, new int[] { 83, 84, 85, 86, 87 }),

	Sr("Sr", new int[1], 88, new int[] { 84, 85, 86, 87, 88, 89, 90 }),

	Y("Y", new int[1], 89, new int[] { 88, 89, 90, 91 }),

	Zr("Zr", new int[1], 91, new int[] { 88, 90, 91, 92, 94, 95, 96 }),

	Nb("Nb", new int[1], 93, new int[] { 91, 92, 93, 94, 95 }),

	Mo("Mo", new int[1], 96, new int[] { 92, 93, 94, 95, 96, 97, 98, 99, 100 }),

	Tc("Tc", new int[1], 98, new int[] { 95, 96, 97, 98, 99 }),

	Ru("Ru", new int[1], 101, new int[] { 96, 97, 98, 99, 100, 101, 102, 103, 104, 106 }),

	Rh("Rh", new int[1], 103, new int[] { 99, 101, 102, 103, 105 }),

	Pd("Pd", new int[1], 106, new int[] { 102, 103, 104, 105, 106, 107, 108, 109, 110 }),

	Ag("Ag", new int[1], 107, new int[] { 105, 106, 107, 109, 110, 111 }),

	Cd("Cd", new int[1], 112, new int[] { 106, 108, 109, 110, 111, 112, 113, 114, 116 }),

	In("In", new int[1], 115, new int[] { 111, 113, 114, 115, 116 }),

	Sn("Sn", new int[1], 119, new int[] { 112, 113, 114, 115, 116, 117, 118, 119, 120, 122, 124, 126 }),

	Sb("Sb", new int[1], 122, new int[] { 121, 122, 123, 124, 125 }),

	Te("Te", new int[] { -2, -4, -6 }, 128, new int[] { 118, 120, 121, 122, 123, 124, 125, 126, 128, 129, 130 }),

	I("I", new int[] { -1, -3, -5, -7 }, 127, new int[] { 124, 125, 126, 127, 129, 131 }),

	Xe("Xe", new int[1], 131, new int[] { 124, 126, 127, 128, 129, 130, 131, 132, 133, 134, 136 }),

	Cs("Cs", new int[1], 133, new int[] { 133, 134, 135, 137 }),

	Ba("Ba", new int[1], 137, new int[] { 130, 131, 132, 133, 134, 135, 136, 137, 138, 140 }),

	/**
	 * Hf directly follows Ba; the lanthanides that lie between them in the periodic table are
	 * declared further down as their own block.
	 */
	Hf("Hf", new int[1], 178, new int[] { 172, 174, 175, 176, 177, 178, 179, 180, 181, 182 }),

	Ta("Ta", new int[1], 181, new int[] { 179, 180, 181, 182 }),

	W("W", new int[1], 184, new int[] { 180, 181, 182, 183, 184, 185, 186, 188 }),

	Re("Re", new int[1], 186, new int[] { 183, 184, 185, 186, 187, 188 }),

	Os("Os", new int[1], 190, new int[] { 184, 185, 186, 187, 188, 189, 190, 191, 192, 193, 194 }),

	Ir("Ir", new int[1], 192, new int[] { 189, 191, 192, 193 }),

	Pt("Pt", new int[1], 195, new int[] { 189, 190, 191, 192, 193, 194, 195, 196, 197, 198 }),

	Au("Au", new int[1], 197, new int[] { 195, 196, 197, 198, 199 }),

	Hg("Hg", new int[1], 201, new int[] { 194, 196, 197, 198, 199, 200, 201, 202, 203, 204 }),

	Tl("Tl", new int[1], 204, new int[] { 201, 203, 204, 205, 206 }),

	Pb("Pb", new int[1], 207, new int[] { 202, 204, 205, 206, 207, 208, 210, 212, 214 }),

	Bi("Bi", new int[1], 209, new int[] { 207, 208, 209, 210 }),

	Po("Po", new int[1], 209, new int[] { 206, 207, 208, 209, 210, 216, 218 }),

	At("At", new int[1], 210, new int[] { 207, 208, 209, 210, 211 }),

	Rn("Rn", new int[1], 222, new int[] { 210, 211, 220, 222 }),

	Fr("Fr", new int[1], 223, new int[] { 210, 211, 212, 221, 222, 223, 224, 225 }),

	Ra("Ra", new int[1], 226, new int[] { 223, 224, 225, 226, 228 }),

	/**
	 * Rf follows Ra with the actinides left out here; they are declared as the final block, from
	 * Ac to Lr.
	 */
	Rf("Rf", new int[1], 261, new int[] { 255, 257, 259, 261, 262, 263 }),

	Db("Db", new int[1], 262, new int[] { 255, 256, 257, 258, 259, 260, 261, 262, 263, 264 }),

	Sg("Sg", new int[1], 266, new int[] { 259, 260, 261, 263, 265, 266 }),

	Bh("Bh", new int[1], 264, new int[] { 261, 262, 264 }),

	Hs("Hs", new int[1], 269, new int[] { 263, 264, 265, 267, 269 }),

	Mt("Mt", new int[1], 268, new int[] { 266, 268 }),

	Ds("Ds", new int[1], 271, new int[] { 267, 269, 271, 272, 273 }),

	/**
	 * Start of the lanthanide block, placed after Ds and running through Lu.
	 */
	La("La", new int[1], 139, new int[] { 137, 138, 139, 140 }),

	Ce("Ce", new int[1], 140, new int[] { 136, 138, 140, 141, 142, 143, 144 }),

	Pr("Pr", new int[1], 141, new int[] { 141, 142, 143 }),

	Nd("Nd", new int[1], 144, new int[] { 140, 142, 143, 144, 145, 146, 147, 148, 150 }),

	Pm("Pm", new int[1], 145, new int[] { 143, 144, 145, 146, 147, 148, 149, 151 }),

	Sm("Sm", new int[1], 150, new int[] { 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154 }),

	Eu("Eu", new int[1], 152, new int[] { 150, 151, 152, 153, 154, 155 }),

	Gd("Gd", new int[1], 157, new int[] { 148, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160 }),

	Tb("Tb", new int[1], 159, new int[] { 157, 158, 159, 160 }),

	Dy("Dy", new int[1], 163, new int[] { 154, 156, 158, 159, 160, 161, 162, 163, 164, 166 }),

	Ho("Ho", new int[1], 165, new int[] { 163, 165, 166 }),

	Er("Er", new int[1], 167, new int[] { 160, 162, 164, 166, 167, 168, 169, 170, 172 }),

	Tm("Tm", new int[1], 169, new int[] { 169, 170, 171 }),

	Yb("Yb", new int[1], 173, new int[] { 168, 169, 170, 171, 172, 173, 174, 175, 176, 177 }),

	Lu("Lu", new int[1], 175, new int[] { 173, 174, 175, 176, 177 }),

	/**
	 * Start of the actinide block, which ends with Lr as the last constant.
	 */
	Ac("Ac", new int[1], 227, new int[] { 225, 226, 227, 228 }),

	Th("Th", new int[1], 232, new int[] { 227, 228, 229, 230, 231, 232, 234 }),

	Pa("Pa", new int[1], 231, new int[] { 229, 230, 231, 232, 233 }),

	U("U", new int[1], 238, new int[] { 232, 233, 234, 235, 236, 238 }),

	Np("Np", new int[1], 237, new int[] { 234, 235, 236, 237, 238, 239 }),

	Pu("Pu", new int[1], 244, new int[] { 236, 237, 238, 239, 240, 241, 242, 244, 246 }),

	Am("Am", new int[1], 243, new int[] { 240, 241, 243 }),

	Cm("Cm", new int[1], 247, new int[] { 243, 244, 245, 246, 247, 248, 250 }),

	Bk("Bk", new int[1], 247, new int[] { 245, 246, 247, 249 }),

	Cf("Cf", new int[1], 251, new int[] { 248, 249, 250, 251, 252, 253, 254 }),

	Es("Es", new int[1], 252, new int[] { 251, 252, 253, 254, 255 }),

	Fm("Fm", new int[1], 257, new int[] { 252, 253, 257 }),

	Md("Md", new int[1], 258, new int[] { 255, 256, 257, 258, 259, 260 }),

	No("No", new int[1], 259, new int[] { 253, 254, 255, 259 }),

	Lr("Lr", new int[1], 262, new int[] { 260, 261, 262 }),

	/**
	 * The lone semicolon ends the constant list so that the fields and constructor can follow; new
	 * elements go above it.
	 */
	;

	/**
	 * Symbol string, equal to the constant's identifier for every entry above, so getName()
	 * returns the same text as name().
	 */
	private final String name;
	/**
	 * Allowed valences: a single 0 where none are listed, negative values otherwise.
	 */
	private final int[] valenceArray;
	/**
	 * A single mass kept apart from massArray; for carbon it is 12, which also appears in carbon's
	 * list of 11 to 14.
	 */
	private final int defaultMass;
	/**
	 * Isotope mass numbers as whole integers, for example 1, 2 and 3 for H.
	 */
	private final int[] massArray;

	/**
	 * Stores the passed arrays directly without copying, so each constant holds the very array
	 * literal written in its declaration.
	 */
	private ChemicalElementInfoEnum(final String nam, final int[] valencArray, final int mas,
			final int[] masArray) {
		this.name = nam;
		this.valenceArray = valencArray;
		this.defaultMass = mas;
		this.massArray = masArray;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the valenceArray 化合价列表
	 */
	public int[] getValenceArray() {
		// Returns the stored array itself, not a copy, so writing into it changes the valences
		// seen by every later caller of this constant.
		return valenceArray;
	}

	/**
	 * @return the default mass 默认质量
	 */
	public int getDefaultMass() {
		return defaultMass;
	}

	/**
	 * @return the mass Array 各种同位素的质量列表
	 */
	public int[] getMassArray() {
		// Like getValenceArray, hands out the shared array, so any change to it stays in the enum
		// constant for the rest of the run.
		return massArray;
	}

}
