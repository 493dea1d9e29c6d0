/*
 * Holds two kinds of fixed data: a long set of named int constants and a set of named int arrays,
 * all public and static, with no methods. Each ID_ constant is a compile-time constant whose small
 * value is repeated under many names; each IDS_ array lists large int values in ascending order.
 * The arrays are built once, when the class is first initialized, and every reader then shares the
 * same instances. No value here depends on another, so fields can be read in any order and from
 * any number of threads once class initialization has finished.
 */
package app.resources.ids;

/**
 * Being final, the class cannot be subclassed, and with no constructor declared Java supplies an
 * implicit public no-argument one; an instance would carry no state, since every member is static.
 */
public final class ResourceIds {
    /**
     * Every ID_ field is a static final int set from a literal, so it is a constant variable:
     * javac copies its value into each class that reads it. Changing a value here has no effect on
     * those classes until they are recompiled too. Reading one of these constants also does not
     * trigger initialization of this class, unlike reading an IDS_ array.
     */
    public final static int ID_A0 = 11;
    public final static int ID_A1 = 5;
    /**
     * ID_A3 and ID_A4 are both 7, so nothing at run time can tell which name produced a value.
     * Using both as case labels in one switch fails to compile as a duplicate label, and two map
     * entries keyed by them land on the same key.
     */
    public final static int ID_A3 = 7;
    public final static int ID_A4 = 7;
    public final static int ID_A7 = 49;
    public final static int ID_B0 = 12;
    public final static int ID_B1 = 6;
    /**
     * Zero is held by many names, for example ID_B2, ID_B6, ID_D, ID_M5 and ID_N7, so a value of 0
     * alone never identifies which constant it came from.
     */
    public final static int ID_B2 = 0;
    public final static int ID_B3 = 8;
    public final static int ID_B4 = 8;
    public final static int ID_B6 = 0;
    /**
     * The names ending in 7 form one counting series: ID_N7, ID_O7 and ID_P7 are 0, 1 and 2; ID_a7
     * through ID_z7 run from 23 to 48; ID_A7 through ID_D7 continue at 49 to 52.
     */
    public final static int ID_B7 = 50;
    public final static int ID_C0 = 13;
    public final static int ID_C1 = 7;
    public final static int ID_C2 = 1;
    public final static int ID_C3 = 9;
    public final static int ID_C4 = 9;
    public final static int ID_C7 = 51;
    /**
     * Names with no digit form short runs of their own, each restarting at 0: ID_D through ID_J
     * are 0 to 6, ID_N through ID_Y are 0 to 11, ID_l through ID_s are 0 to 7, and ID_v and ID_w
     * are 0 and 1.
     */
    public final static int ID_D = 0;
    public final static int ID_D0 = 14;
    public final static int ID_D1 = 8;
    public final static int ID_D2 = 2;
    public final static int ID_D4 = 10;
    public final static int ID_D6 = 0;
    public final static int ID_D7 = 52;
    public final static int ID_E = 1;
    public final static int ID_E0 = 15;
    public final static int ID_E1 = 9;
    public final static int ID_E3 = 0;
    public final static int ID_E4 = 11;
    public final static int ID_E6 = 1;
    /**
     * The suffix-7 series jumps here from ID_D7 = 52 to 55, so 53 and 54 are not held by any name
     * in that series; ID_F7 through ID_L7 then continue at 56 to 62.
     */
    public final static int ID_E7 = 55;
    public final static int ID_F = 2;
    public final static int ID_F0 = 16;
    public final static int ID_F1 = 10;
    public final static int ID_F3 = 1;
    public final static int ID_F4 = 12;
    public final static int ID_F6 = 2;
    public final static int ID_F7 = 56;
    public final static int ID_G = 3;
    public final static int ID_G0 = 17;
    public final static int ID_G1 = 11;
    public final static int ID_G3 = 2;
    public final static int ID_G4 = 13;
    public final static int ID_G6 = 3;
    public final static int ID_G7 = 57;
    public final static int ID_H = 4;
    public final static int ID_H0 = 18;
    public final static int ID_H1 = 12;
    public final static int ID_H3 = 3;
    public final static int ID_H4 = 14;
    public final static int ID_H6 = 4;
    public final static int ID_H7 = 58;
    public final static int ID_I = 5;
    public final static int ID_I0 = 19;
    public final static int ID_I1 = 13;
    public final static int ID_I3 = 4;
    public final static int ID_I4 = 15;
    /**
     * The names ending in 5 restart their count twice: ID_I5, ID_J5 and ID_K5 are 0 to 2, ID_M5
     * starts again at 0 and the run continues through ID_Z5 = 13, and ID_b5, ID_e5 and ID_s5 are 0
     * once more.
     */
    public final static int ID_I5 = 0;
    public final static int ID_I6 = 5;
    public final static int ID_I7 = 59;
    public final static int ID_J = 6;
    public final static int ID_J0 = 20;
    public final static int ID_J1 = 14;
    public final static int ID_J3 = 5;
    public final static int ID_J4 = 16;
    public final static int ID_J5 = 1;
    public final static int ID_J6 = 6;
    public final static int ID_J7 = 60;
    public final static int ID_K0 = 21;
    public final static int ID_K1 = 15;
    public final static int ID_K3 = 6;
    public final static int ID_K4 = 17;
    public final static int ID_K5 = 2;
    public final static int ID_K6 = 7;
    public final static int ID_K7 = 61;
    public final static int ID_L0 = 22;
    public final static int ID_L1 = 16;
    public final static int ID_L3 = 7;
    public final static int ID_L4 = 18;
    public final static int ID_L6 = 8;
    public final static int ID_L7 = 62;
    public final static int ID_M0 = 23;
    public final static int ID_M3 = 8;
    public final static int ID_M4 = 19;
    public final static int ID_M5 = 0;
    public final static int ID_M6 = 9;
    /**
     * ID_N and ID_N1 are both 0 while ID_N0 is 24, so constants that share a letter do not share a
     * value or a series; only the full name ties a value to its series.
     */
    public final static int ID_N = 0;
    public final static int ID_N0 = 24;
    public final static int ID_N1 = 0;
    public final static int ID_N3 = 9;
    public final static int ID_N4 = 20;
    public final static int ID_N5 = 1;
    public final static int ID_N6 = 10;
    /**
     * Starting value of the suffix-7 series; the next names in that series begin at ID_O7 = 1.
     */
    public final static int ID_N7 = 0;
    public final static int ID_O = 1;
    public final static int ID_O0 = 25;
    public final static int ID_O1 = 1;
    public final static int ID_O5 = 2;
    public final static int ID_O6 = 11;
    public final static int ID_O7 = 1;
    public final static int ID_P = 2;
    public final static int ID_P0 = 26;
    public final static int ID_P5 = 3;
    public final static int ID_P6 = 12;
    public final static int ID_P7 = 2;
    public final static int ID_Q = 3;
    public final static int ID_Q0 = 27;
    public final static int ID_Q3 = 0;
    public final static int ID_Q5 = 4;
    public final static int ID_Q6 = 13;
    public final static int ID_R = 4;
    public final static int ID_R0 = 28;
    public final static int ID_R3 = 1;
    public final static int ID_R5 = 5;
    public final static int ID_R6 = 14;
    public final static int ID_S = 5;
    public final static int ID_S0 = 29;
    public final static int ID_S5 = 6;
    public final static int ID_S6 = 15;
    public final static int ID_T = 6;
    public final static int ID_T0 = 30;
    public final static int ID_T3 = 0;
    public final static int ID_T5 = 7;
    public final static int ID_T6 = 16;
    public final static int ID_U = 7;
    public final static int ID_U0 = 31;
    public final static int ID_U3 = 1;
    public final static int ID_U4 = 0;
    public final static int ID_U5 = 8;
    public final static int ID_U6 = 17;
    public final static int ID_V = 8;
    public final static int ID_V0 = 32;
    public final static int ID_V2 = 0;
    public final static int ID_V5 = 9;
    public final static int ID_V6 = 18;
    public final static int ID_W = 9;
    public final static int ID_W0 = 33;
    public final static int ID_W3 = 0;
    public final static int ID_W5 = 10;
    public final static int ID_W6 = 19;
    public final static int ID_X = 10;
    public final static int ID_X0 = 34;
    public final static int ID_X2 = 0;
    public final static int ID_X3 = 1;
    public final static int ID_X5 = 11;
    public final static int ID_X6 = 20;
    public final static int ID_Y = 11;
    public final static int ID_Y0 = 35;
    public final static int ID_Y2 = 1;
    public final static int ID_Y5 = 12;
    public final static int ID_Y6 = 21;
    public final static int ID_Z0 = 36;
    public final static int ID_Z2 = 2;
    public final static int ID_Z3 = 0;
    public final static int ID_Z4 = 0;
    public final static int ID_Z5 = 13;
    public final static int ID_Z6 = 22;
    /**
     * The lower-case names ending in 0 run ID_a0 = 0 through ID_l0 = 11, while ID_p0 through ID_z0
     * separately run 0 to 10, so for example ID_a0 and ID_p0 are equal.
     */
    public final static int ID_a0 = 0;
    public final static int ID_a1 = 37;
    public final static int ID_a3 = 3;
    public final static int ID_a4 = 1;
    public final static int ID_a6 = 14;
    public final static int ID_a7 = 23;
    public final static int ID_b0 = 1;
    public final static int ID_b1 = 39;
    public final static int ID_b2 = 0;
    public final static int ID_b3 = 4;
    public final static int ID_b4 = 2;
    public final static int ID_b5 = 0;
    public final static int ID_b6 = 15;
    public final static int ID_b7 = 24;
    public final static int ID_c0 = 2;
    public final static int ID_c1 = 40;
    public final static int ID_c2 = 1;
    public final static int ID_c3 = 5;
    public final static int ID_c6 = 16;
    public final static int ID_c7 = 25;
    public final static int ID_d0 = 3;
    public final static int ID_d1 = 41;
    public final static int ID_d3 = 6;
    public final static int ID_d4 = 0;
    public final static int ID_d6 = 17;
    public final static int ID_d7 = 26;
    public final static int ID_e0 = 4;
    public final static int ID_e2 = 0;
    public final static int ID_e3 = 7;
    public final static int ID_e4 = 1;
    public final static int ID_e5 = 0;
    public final static int ID_e6 = 18;
    public final static int ID_e7 = 27;
    public final static int ID_f0 = 5;
    public final static int ID_f1 = 0;
    public final static int ID_f2 = 1;
    public final static int ID_f3 = 8;
    public final static int ID_f4 = 2;
    public final static int ID_f5 = 1;
    public final static int ID_f6 = 19;
    public final static int ID_f7 = 28;
    public final static int ID_g0 = 6;
    public final static int ID_g1 = 1;
    public final static int ID_g2 = 2;
    public final static int ID_g3 = 9;
    public final static int ID_g5 = 2;
    public final static int ID_g6 = 20;
    public final static int ID_g7 = 29;
    public final static int ID_h0 = 7;
    public final static int ID_h1 = 2;
    public final static int ID_h2 = 3;
    public final static int ID_h3 = 10;
    public final static int ID_h5 = 3;
    public final static int ID_h6 = 21;
    public final static int ID_h7 = 30;
    public final static int ID_i0 = 8;
    public final static int ID_i1 = 3;
    public final static int ID_i2 = 4;
    public final static int ID_i3 = 11;
    public final static int ID_i4 = 0;
    public final static int ID_i5 = 4;
    public final static int ID_i6 = 22;
    public final static int ID_i7 = 31;
    public final static int ID_j0 = 9;
    public final static int ID_j1 = 4;
    public final static int ID_j2 = 5;
    public final static int ID_j3 = 12;
    public final static int ID_j5 = 5;
    public final static int ID_j6 = 23;
    public final static int ID_j7 = 32;
    public final static int ID_k0 = 10;
    public final static int ID_k1 = 5;
    public final static int ID_k2 = 6;
    public final static int ID_k3 = 13;
    public final static int ID_k5 = 6;
    public final static int ID_k6 = 24;
    public final static int ID_k7 = 33;
    /**
     * ID_l and ID_l0 differ (0 and 11): the digit suffix, not the letter, decides which series a
     * name belongs to.
     */
    public final static int ID_l = 0;
    public final static int ID_l0 = 11;
    public final static int ID_l1 = 6;
    public final static int ID_l2 = 7;
    public final static int ID_l3 = 14;
    public final static int ID_l5 = 7;
    public final static int ID_l6 = 25;
    public final static int ID_l7 = 34;
    public final static int ID_m = 1;
    public final static int ID_m2 = 8;
    public final static int ID_m3 = 15;
    public final static int ID_m5 = 8;
    public final static int ID_m7 = 35;
    public final static int ID_n = 2;
    public final static int ID_n2 = 9;
    public final static int ID_n3 = 16;
    public final static int ID_n5 = 9;
    public final static int ID_n6 = 0;
    public final static int ID_n7 = 36;
    public final static int ID_o = 3;
    public final static int ID_o1 = 0;
    public final static int ID_o2 = 10;
    /**
     * ID_o3 = 19 follows ID_n3 = 16, so the lower-case suffix-3 series skips 17 and 18; ID_p3
     * continues at 20.
     */
    public final static int ID_o3 = 19;
    public final static int ID_o6 = 1;
    public final static int ID_o7 = 37;
    public final static int ID_p = 4;
    public final static int ID_p0 = 0;
    public final static int ID_p1 = 1;
    public final static int ID_p2 = 11;
    public final static int ID_p3 = 20;
    public final static int ID_p6 = 2;
    public final static int ID_p7 = 38;
    public final static int ID_q = 5;
    public final static int ID_q0 = 1;
    public final static int ID_q2 = 12;
    public final static int ID_q6 = 3;
    public final static int ID_q7 = 39;
    public final static int ID_r = 6;
    public final static int ID_r0 = 2;
    public final static int ID_r1 = 0;
    public final static int ID_r2 = 15;
    public final static int ID_r3 = 0;
    public final static int ID_r6 = 4;
    public final static int ID_r7 = 40;
    public final static int ID_s = 7;
    public final static int ID_s0 = 3;
    public final static int ID_s1 = 1;
    public final static int ID_s2 = 16;
    public final static int ID_s3 = 1;
    public final static int ID_s5 = 0;
    public final static int ID_s6 = 5;
    public final static int ID_s7 = 41;
    public final static int ID_t0 = 4;
    public final static int ID_t1 = 2;
    public final static int ID_t3 = 2;
    public final static int ID_t4 = 0;
    public final static int ID_t5 = 1;
    public final static int ID_t6 = 6;
    public final static int ID_t7 = 42;
    public final static int ID_u0 = 5;
    public final static int ID_u2 = 0;
    public final static int ID_u4 = 1;
    public final static int ID_u5 = 2;
    public final static int ID_u6 = 7;
    public final static int ID_u7 = 43;
    public final static int ID_v = 0;
    public final static int ID_v0 = 6;
    public final static int ID_v1 = 0;
    public final static int ID_v3 = 1;
    public final static int ID_v4 = 2;
    public final static int ID_v5 = 3;
    public final static int ID_v6 = 8;
    public final static int ID_v7 = 44;
    public final static int ID_w = 1;
    public final static int ID_w0 = 7;
    public final static int ID_w1 = 1;
    public final static int ID_w2 = 0;
    public final static int ID_w3 = 2;
    public final static int ID_w4 = 3;
    public final static int ID_w5 = 4;
    public final static int ID_w6 = 9;
    public final static int ID_w7 = 45;
    public final static int ID_x0 = 8;
    public final static int ID_x1 = 2;
    public final static int ID_x2 = 1;
    public final static int ID_x3 = 3;
    public final static int ID_x4 = 4;
    public final static int ID_x5 = 5;
    public final static int ID_x6 = 10;
    public final static int ID_x7 = 46;
    public final static int ID_y0 = 9;
    public final static int ID_y1 = 3;
    public final static int ID_y3 = 4;
    public final static int ID_y4 = 5;
    public final static int ID_y5 = 6;
    public final static int ID_y6 = 12;
    public final static int ID_y7 = 47;
    public final static int ID_z0 = 10;
    public final static int ID_z1 = 4;
    public final static int ID_z3 = 6;
    public final static int ID_z4 = 6;
    public final static int ID_z5 = 7;
    public final static int ID_z6 = 14;
    public final static int ID_z7 = 48;
    /**
     * Each IDS_ field is final only as a reference: the array object cannot be replaced, but its
     * elements can still be written, and since every reader gets the same instance a write is seen
     * everywhere. Unlike the ID_ constants these are not inlined; they are created when the class
     * initializes. The values in this and every following array are in ascending order, which
     * Arrays.binarySearch needs if a caller searches them; an insertion must keep that order.
     */
    public final static int[] IDS_a = { 2130968649, 2130968656, 2130968657, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968864, 2130968896, 2130968897, 2130968925, 2130969018, 2130969025, 2130969031, 2130969032, 2130969035, 2130969050, 2130969073, 2130969191, 2130969273, 2130969334, 2130969351, 2130969352, 2130969451, 2130969454, 2130969552, 2130969562 };
    /**
     * Single-element array; the same value 16842931 also opens IDS_W1 and IDS_P2, which are
     * separate arrays.
     */
    public final static int[] IDS_b = { 16842931 };
    public final static int[] IDS_c = { 16843071 };
    /**
     * IDS_d has length 0: a loop over it runs no times, and reading IDS_d[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static int[] IDS_d = { };
    /**
     * IDS_e shares five of its six values with IDS_a, for example 2130968649 and 2130969562; only
     * 2130968773 is its own. Overlapping arrays are still separate objects, so editing one never
     * changes the other.
     */
    public final static int[] IDS_e = { 2130968649, 2130968656, 2130968773, 2130969018, 2130969454, 2130969562 };
    public final static int[] IDS_f = { 2130968950, 2130969057 };
    public final static int[] IDS_g = { 16842994, 2130968704, 2130968705, 2130969179, 2130969180, 2130969268, 2130969410, 2130969412 };
    public final static int[] IDS_h = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * 16843161 appears in IDS_i, IDS_j and as the only element of IDS_D5; the same value sits at a
     * different position in each, position 1 in IDS_i and 0 in the others.
     */
    public final static int[] IDS_i = { 16842960, 16843161 };
    public final static int[] IDS_j = { 16843161, 16843849, 16843850, 16843851 };
    public final static int[] IDS_k = { 16842964, 16843919, 16844096, 2130968925, 2130968951, 2130969167, 2130969168, 2130969444 };
    public final static int[] IDS_t = { 2130969438, 2130969439, 2130969441, 2130969442 };
    public final static int[] IDS_u = { 2130969165, 2130969166 };
    public final static int[] IDS_x = { 16843033, 2130969428, 2130969550, 2130969551 };
    public final static int[] IDS_y = { 16843074, 2130969546, 2130969547, 2130969548 };
    public final static int[] IDS_z = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    /**
     * Because of the ascending order, values below 16844166 always come before the ten-digit
     * values from 2130968577 upward; here 16842804 is first, followed by the run starting at
     * 2130968643.
     */
    public final static int[] IDS_A = { 16842804, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130968906, 2130968907, 2130968908, 2130968909, 2130968911, 2130968912, 2130968913, 2130968914, 2130968975, 2130968997, 2130969006, 2130969096, 2130969172, 2130969502, 2130969530 };
    /**
     * One of the longest arrays here; its values start with 16842839 and end with a consecutive
     * run from 2130969623 to 2130969632.
     */
    public final static int[] IDS_B = { 16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968613, 2130968618, 2130968619, 2130968620, 2130968621, 2130968642, 2130968680, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968707, 2130968708, 2130968728, 2130968737, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968794, 2130968795, 2130968802, 2130968834, 2130968887, 2130968892, 2130968893, 2130968898, 2130968900, 2130968917, 2130968918, 2130968921, 2130968922, 2130968924, 2130969031, 2130969047, 2130969175, 2130969176, 2130969177, 2130969178, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969299, 2130969300, 2130969301, 2130969333, 2130969335, 2130969355, 2130969357, 2130969358, 2130969359, 2130969380, 2130969388, 2130969390, 2130969391, 2130969425, 2130969426, 2130969466, 2130969513, 2130969515, 2130969516, 2130969517, 2130969519, 2130969520, 2130969521, 2130969522, 2130969525, 2130969526, 2130969565, 2130969566, 2130969567, 2130969568, 2130969612, 2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632 };
    public final static int[] IDS_C = { 2130968650, 2130968660, 2130968662, 2130969033, 2130969225, 2130969280, 2130969611 };
    public final static int[] IDS_K = { 16843065, 2130969023, 2130969052, 2130969236, 2130969402, 2130969404, 2130969575, 2130969578, 2130969580 };
    public final static int[] IDS_L = { 2130968658, 2130968925, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130969026, 2130969293, 2130969295, 2130969296 };
    public final static int[] IDS_M = { 2130968658, 2130968925, 2130969065, 2130969068, 2130969070, 2130969071, 2130969074, 2130969086, 2130969087, 2130969088, 2130969095, 2130969232 };
    public final static int[] IDS_Z = { 16843840, 2130968658, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968675, 2130968676, 2130968677, 2130969012, 2130969396, 2130969399 };
    public final static int[] IDS_m0 = { 2130968626 };
    public final static int[] IDS_n0 = { 16843071, 16843072, 2130968718, 2130968719, 2130968720, 2130968722, 2130968723, 2130968724, 2130968824, 2130968825, 2130968827, 2130968828, 2130968830 };
    public final static int[] IDS_o0 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968731, 2130968732, 2130968735, 2130968736, 2130968738, 2130968739, 2130968740, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968753, 2130968754, 2130968755, 2130968757, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968938, 2130969024, 2130969036, 2130969041, 2130969366, 2130969396, 2130969399, 2130969406, 2130969527, 2130969531 };
    public final static int[] IDS_e1 = { 2130968730, 2130968749, 2130968750, 2130968751, 2130969392, 2130969413, 2130969415 };
    public final static int[] IDS_m1 = { 2130969053, 2130969055, 2130969056 };
    public final static int[] IDS_n1 = { 2130968762, 2130968765 };
    public final static int[] IDS_q1 = { 2130968763, 2130969217, 2130969393 };
    public final static int[] IDS_u1 = { 2130968777, 2130968778, 2130968832, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130969228, 2130969373, 2130969375, 2130969445, 2130969552, 2130969553, 2130969564 };
    public final static int[] IDS_M1 = { 2130969109, 2130969110 };
    public final static int[] IDS_P1 = { 16843173, 16843551, 2130968627 };
    public final static int[] IDS_Q1 = { 16843015, 2130968702, 2130968709, 2130968710 };
    /**
     * IDS_R1 and IDS_U1 are close but not equal: IDS_U1 adds 16843189, 16843190 and 2130968885 and
     * ends at 2130969586, while IDS_R1 alone ends with 2130969613, so the same value can sit at
     * different positions in the two.
     */
    public final static int[] IDS_R1 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968664, 2130968665, 2130968666, 2130968726, 2130968813, 2130968814, 2130968905, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969249, 2130969250, 2130969309, 2130969323, 2130969584, 2130969586, 2130969613 };
    /**
     * Shares the long run 2130969111 to 2130969161 with IDS_R1, including the gap at 2130969153,
     * but starts with its own values such as 16842965 to 16842969.
     */
    public final static int[] IDS_S1 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968664, 2130968665, 2130968666, 2130968726, 2130968810, 2130968813, 2130968814, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130969103, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969164 };
    public final static int[] IDS_T1 = { 2130968816, 2130969327 };
    public final static int[] IDS_U1 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968664, 2130968665, 2130968666, 2130968726, 2130968813, 2130968814, 2130968885, 2130968905, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969249, 2130969250, 2130969309, 2130969323, 2130969584, 2130969586 };
    public final static int[] IDS_V1 = { 2130969092, 2130969443 };
    public final static int[] IDS_W1 = { 16842931, 2130969106, 2130969107, 2130969108, 2130969153, 2130969162, 2130969163 };
    public final static int[] IDS_X1 = { 2130968641, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968865, 2130968866 };
    public final static int[] IDS_Y1 = { 2130968639, 2130968640, 2130968663, 2130968780, 2130968910, 2130969011, 2130969424, 2130969534 };
    public final static int[] IDS_Z1 = { 2130968776, 2130968925, 2130968960, 2130969024, 2130969406, 2130969411 };
    public final static int[] IDS_a2 = { 2130968667, 2130968668 };
    public final static int[] IDS_d2 = { 16842766, 2130968658, 2130968659, 2130968679, 2130968925, 2130968938, 2130968967, 2130968968, 2130969024, 2130969034, 2130969227, 2130969350, 2130969366, 2130969396, 2130969399, 2130969406, 2130969603 };
    public final static int[] IDS_t2 = { 2130968667 };
    public final static int[] IDS_v2 = { 2130969082, 2130969173 };
    public final static int[] IDS_y2 = { 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004 };
    public final static int[] IDS_z2 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968996, 2130969005, 2130969006, 2130969007, 2130969592 };
    public final static int[] IDS_A2 = { 16843017, 16843264, 2130969008 };
    public final static int[] IDS_E2 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public final static int[] IDS_F2 = { 16843173, 16844052 };
    public final static int[] IDS_G2 = { 2130968631, 2130968696, 2130968833, 2130968855, 2130969291, 2130969367, 2130969368, 2130969369, 2130969615 };
    public final static int[] IDS_H2 = { 2130969293, 2130969295, 2130969296 };
    /**
     * IDS_I2 has 16843552 and 16843553 right after 16843551, which IDS_J2 and IDS_L2 both leave
     * out.
     */
    public final static int[] IDS_I2 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968857, 2130969010, 2130969249, 2130969251, 2130969584, 2130969586 };
    /**
     * IDS_J2 and IDS_L2 both hold 20 values and agree on the first 16; they differ only at the
     * end. IDS_J2 ends 2130969617 to 2130969620, IDS_L2 ends 2130969616 to 2130969619, so
     * 2130969617 is at position 16 here and 17 in IDS_L2.
     */
    public final static int[] IDS_J2 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968857, 2130969010, 2130969249, 2130969251, 2130969584, 2130969586, 2130969617, 2130969618, 2130969619, 2130969620 };
    public final static int[] IDS_K2 = { 2130968857, 2130968905, 2130969010, 2130969090, 2130969251, 2130969309, 2130969312, 2130969313, 2130969314, 2130969315, 2130969416, 2130969584 };
    public final static int[] IDS_L2 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968857, 2130969010, 2130969249, 2130969251, 2130969584, 2130969586, 2130969616, 2130969617, 2130969618, 2130969619 };
    public final static int[] IDS_M2 = { 2130969010, 2130969251, 2130969252, 2130969253, 2130969282, 2130969284, 2130969285, 2130969588, 2130969589, 2130969590 };
    /**
     * The run 2130969111 to 2130969161 here skips 2130969142, which IDS_R1 and IDS_S1 contain; a
     * shared run cannot be assumed to hold every value of its range.
     */
    public final static int[] IDS_N2 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968664, 2130968665, 2130968666, 2130968726, 2130968813, 2130968814, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969226, 2130969230, 2130969235, 2130969239 };
    public final static int[] IDS_O2 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968897, 2130968899, 2130969231, 2130969405 };
    public final static int[] IDS_P2 = { 16842931, 16842996, 16842997, 16843137 };
    public final static int[] IDS_Q2 = { 2130969049, 2130969054 };
    public final static int[] IDS_R2 = { 16843436, 16843437 };
    public final static int[] IDS_S2 = { 2130968651, 2130968652, 2130968653, 2130968654 };
    public final static int[] IDS_T2 = { 2130969194, 2130969195, 2130969196, 2130969197, 2130969198 };
    public final static int[] IDS_U2 = { 16843296 };
    public final static int[] IDS_W2 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968658, 2130968659, 2130968841, 2130968925, 2130969035, 2130969037, 2130969038, 2130969039, 2130969042, 2130969043, 2130969366, 2130969396, 2130969399, 2130969446, 2130969447 };
    public final static int[] IDS_q3 = { 2130968729, 2130969392, 2130969415 };
    public final static int[] IDS_u3 = { 16843277, 2130968869, 2130968870, 2130968871, 2130968872, 2130969277, 2130969356, 2130969633, 2130969634, 2130969635 };
    public final static int[] IDS_D3 = { 16843191, 16843192, 16843193, 16843194, 2130969066, 2130969075, 2130969076, 2130969083, 2130969084, 2130969088 };
    public final static int[] IDS_O3 = { 16843237, 2130968721, 2130968731, 2130968733, 2130968734, 2130968735, 2130969366, 2130969396, 2130969399, 2130969440, 2130969446, 2130969447 };
    /**
     * IDS_P3 and IDS_S3 have equal contents but are distinct objects: == between them is false,
     * while Arrays.equals returns true.
     */
    public final static int[] IDS_P3 = { 2130968709, 2130969604 };
    public final static int[] IDS_S3 = { 2130968709, 2130969604 };
    /**
     * The pair 2130969396, 2130969399 also appears inside several longer arrays, for example as
     * the last two values of IDS_Z and IDS_s4.
     */
    public final static int[] IDS_V3 = { 2130969396, 2130969399 };
    public final static int[] IDS_Y3 = { 16843958, 16844159, 2130969172 };
    /**
     * Differs from IDS_Y3 only in its first element, 16842804 here against 16843958 there; both
     * continue with 16844159 and 2130969172.
     */
    public final static int[] IDS_c4 = { 16842804, 16844159, 2130969172 };
    public final static int[] IDS_g4 = { 2130968764, 2130969091 };
    public final static int[] IDS_h4 = { 2130969272 };
    public final static int[] IDS_j4 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    public final static int[] IDS_k4 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968590, 2130968610, 2130968612, 2130968630, 2130968817, 2130969042, 2130969043, 2130969281, 2130969403, 2130969570 };
    public final static int[] IDS_l4 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969349, 2130969448 };
    public final static int[] IDS_m4 = { 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245 };
    public final static int[] IDS_n4 = { 2130968633, 2130968905, 2130969248, 2130969250, 2130969309, 2130969584 };
    public final static int[] IDS_o4 = { 2130969283, 2130969286 };
    public final static int[] IDS_p4 = { 2130968636, 2130968856, 2130969103, 2130969246, 2130969249, 2130969407 };
    public final static int[] IDS_q4 = { 2130968873, 2130969104 };
    public final static int[] IDS_r4 = { 2130969499, 2130969500, 2130969501 };
    public final static int[] IDS_s4 = { 16842964, 16842973, 16843039, 2130968925, 2130969017, 2130969065, 2130969067, 2130969069, 2130969070, 2130969071, 2130969072, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969085, 2130969088, 2130969232, 2130969396, 2130969399 };
    public final static int[] IDS_O4 = { 2130968761, 2130969497 };
    public final static int[] IDS_P4 = { 2130968902, 2130968903, 2130968904, 2130969171, 2130969222, 2130969229, 2130969254, 2130969276, 2130969287, 2130969571, 2130969572, 2130969573 };
    public final static int[] IDS_Q4 = { 16843126, 16843465, 2130969290 };
    public final static int[] IDS_R4 = { 2130969437 };
    public final static int[] IDS_S4 = { 16842972, 16843551, 2130969142, 2130969249, 2130969613 };
    /**
     * Single value 2130969217, which also sits in the middle of IDS_q1.
     */
    public final static int[] IDS_T4 = { 2130969217 };
    public final static int[] IDS_V4 = { 2130969237, 2130969610 };
    public final static int[] IDS_W4 = { 2130969292, 2130969298 };
    public final static int[] IDS_X4 = { 16842948, 16842987, 16842993, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130969105, 2130969365, 2130969423, 2130969429 };
    public final static int[] IDS_Y4 = { 2130969061 };
    public final static int[] IDS_a5 = { 2130968674 };
    public final static int[] IDS_c5 = { 16842970, 16843039, 16843296, 16843364, 2130968766, 2130968809, 2130968878, 2130969013, 2130969044, 2130969102, 2130969353, 2130969354, 2130969377, 2130969378, 2130969449, 2130969458, 2130969614 };
    public final static int[] IDS_d5 = { 2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846 };
    public final static int[] IDS_o5 = { 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130969396, 2130969399, 2130969446, 2130969447 };
    public final static int[] IDS_p5 = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969015, 2130969016, 2130969093, 2130969094, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969543, 2130969544, 2130969545, 2130969549, 2130969575, 2130969576, 2130969577, 2130969579 };
    public final static int[] IDS_q5 = { 2130969418, 2130969419, 2130969420 };
    public final static int[] IDS_r5 = { 16843039, 2130968611, 2130968634, 2130968655, 2130968658, 2130968659, 2130968925, 2130969223 };
    public final static int[] IDS_A5 = { 16842930, 16843126, 16843131, 16843362, 2130969334 };
    public final static int[] IDS_B5 = { 16842960, 2130968815 };
    /**
     * Same six values in the same order as IDS_h, held in a separate array object.
     */
    public final static int[] IDS_C5 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    public final static int[] IDS_D5 = { 16843161 };
    public final static int[] IDS_E5 = { 2130968879 };
    public final static int[] IDS_F5 = { 16843044, 16843045, 16843074, 2130969409, 2130969427, 2130969462, 2130969463, 2130969467, 2130969540, 2130969541, 2130969542, 2130969574, 2130969581, 2130969582 };
    /**
     * Its only value, 2130969604, is the last value of both IDS_P3 and IDS_S3.
     */
    public final static int[] IDS_G5 = { 2130969604 };
    public final static int[] IDS_H5 = { 16842754, 16842994, 16843087 };
    /**
     * Consecutive values from 2130969470 to 2130969496 except 2130969493, which is absent, so the
     * array holds 26 values rather than 27.
     */
    public final static int[] IDS_L5 = { 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969492, 2130969494, 2130969495, 2130969496 };
    public final static int[] IDS_m6 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968997, 2130969006, 2130969502, 2130969530 };
    public final static int[] IDS_A6 = { 2130969528 };
    /**
     * Groups of consecutive values, such as 2130968685 to 2130968695, are interrupted by gaps, so
     * the position of a value cannot be worked out from its distance to the first value.
     */
    public final static int[] IDS_C6 = { 16842766, 16842906, 16843088, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968952, 2130969019, 2130969020, 2130969021, 2130969022, 2130969027, 2130969028, 2130969029, 2130969030, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969324, 2130969325, 2130969326, 2130969346, 2130969347, 2130969348, 2130969396, 2130969399, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969455, 2130969456, 2130969457 };
    public final static int[] IDS_M7 = { 16842804, 2130968936, 2130968937 };
    public final static int[] IDS_Q7 = { 16842927, 16843072, 2130968703, 2130968774, 2130968775, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130969191, 2130969192, 2130969224, 2130969232, 2130969270, 2130969271, 2130969334, 2130969451, 2130969452, 2130969453, 2130969552, 2130969554, 2130969555, 2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561 };
    public final static int[] IDS_R7 = { 16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968658 };
    /**
     * These eleven values, 16843552 to 16843560 plus 16843770 and 16843840, also appear in the
     * same order inside IDS_I2.
     */
    public final static int[] IDS_S7 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840 };
    public final static int[] IDS_T7 = { 16842960, 2130968648, 2130968811, 2130968812, 2130968920, 2130969104, 2130969247, 2130969309, 2130969430, 2130969583, 2130969585 };
    public final static int[] IDS_U7 = { 2130968815, 2130969361, 2130969362, 2130969363, 2130969364 };
    public final static int[] IDS_V7 = { 16842752, 16842970, 2130969294, 2130969297, 2130969532 };
    public final static int[] IDS_W7 = { 16842964, 2130968658, 2130968659 };
    /**
     * Single value 16842948, which also opens IDS_R1, IDS_S1, IDS_U1 and IDS_N2.
     */
    public final static int[] IDS_X7 = { 16842948 };
    /**
     * Last array in the class; its three values 16842960, 16842994 and 16842995 are each found in
     * other arrays too, such as 16842994 in IDS_g and IDS_H5.
     */
    public final static int[] IDS_Y7 = { 16842960, 16842994, 16842995 };

}
