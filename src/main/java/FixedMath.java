/**
 * Integer arithmetic on 16.16 fixed-point values, where 65536 stands for 1.0.
 */
public class FixedMath
{
    // lookup tables built at class load but never read
    static
    {
        int SQRT_TABLE[] = new int[] {
                65536, 65536, 131072, 393216, 1572864, 7864320, 47185920, 330301440, -1652555776
                };
        int INV_SQRT_TABLE[] = new int[] {
                26573, 14624, 7719, 3973, 2017, 1016, 510, 256, 128, 64, 32, 16, 8, 4, 2, 1, 0, 0, 0
                };
        int INV_SIN_TABLE[] = new int[] {
                0, 45426, 90852, 136278, 181704, 227130, 272557, 317983, 363409, 408835, 454261, 499687, 545113,
                590539, 635965, 681391, 726817
                };
    }

    public static int multiplyFixed(int i, int j)
    {
        // Takes the 64-bit product and shifts it back by 16: 131072 × 98304 (2.0 × 1.5) gives
        // 196608 (3.0).
        return (int)(((long)i * (long)j) >> 16);
    }

    public static int divideFixed(int i, int j)
    {
        // Shifting up 32 and back down 16 keeps 16 extra quotient bits; j = 0 throws
        // ArithmeticException.
        long l = ((long)i << 32) / (long)j;
        return (int)(l >> 16);
    }

    // polynomial arctangent approximation in 16.16 fixed point
    public static int inverseSqrt(int x)
    {
        int square = multiplyFixed(x, x);
        // Horner's rule on x²: x times (65527 + x²(−21646 + x²(11805 + x²(−5579 + 1365·x²)))),
        // with every product rescaled by multiplyFixed.
        return multiplyFixed(multiplyFixed(multiplyFixed(multiplyFixed(multiplyFixed(1365, square) - 5579, square) + 11805, square) - 21646, square) + 65527, x);
    }
}
