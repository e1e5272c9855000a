/*
 * Validates an unlock code by recomputing it with computeUnlockCode from the seed held in the
 * DemoWrapper store and comparing the strings exactly; generateSeed makes new 8-digit seeds.
 */
package unnamed;

import java.util.Random;

public final class UnlockCode
{
    private DemoWrapper store;

    public UnlockCode(DemoWrapper storeWrapper)
    {
        store = storeWrapper;
    }

    public final boolean isUnlockValid(String candidateCode)
    {
        if(candidateCode == null)
            return false;
        if(matchesStoredSeed(candidateCode))
            return true;
        return false;
    }

    /**
     * 10000000 plus a value below 90000000 always has 8 digits, so the substring keeps them all;
     * because the generator is seeded from the clock, calls within the same millisecond repeat.
     */
    public static final String generateSeed()
    {
        Random random = new Random(System.currentTimeMillis());
        String seed = String.valueOf(10000000 + random.nextInt(90000000)).substring(0, 8);
        (new StringBuffer()).append("Generated seed: ").append(seed).toString();
        return seed;
    }

    private boolean matchesStoredSeed(String candidate)
    {
        String readSeed = null;
        String computed = null;
        (new StringBuffer()).append("Candidate: ").append(candidate).toString();
        if(candidate == null)
            return false;
        readSeed = store.seed;
        (new StringBuffer()).append("Read Unlock Seed from RMS: ").append(readSeed).toString();
        (new StringBuffer()).append("Unlock Seed length: ").append(readSeed.length()).toString();
        computed = computeUnlockCode(readSeed);
        if(computed.equals(candidate))
            return true;
        return false;
    }

    /**
     * Needs at least 8 decimal digits. Each of (last digit + 1) passes rotates right by the digit
     * at index 1, swaps the first four pairs, then adds the new fourth digit to every digit mod
     * 10. E.g. 01000000 takes one pass: rotating once gives 00100000, swapping gives 00010000, and
     * adding 1 gives 11121111.
     */
    public static final String computeUnlockCode(String seed)
    {
        char chars[] = seed.toCharArray();
        char buffer[] = copyChars(chars);
        int iterations = digitValue(chars[chars.length - 1]) + 1;
        for(int pass = 0; pass < iterations; pass++)
        {
            int shift = digitValue(chars[1]);
            for(int rotation = 0; rotation < shift; rotation++)
            {
                // buffer and chars are separate copies, so each right rotation reads the unrotated
                // array.
                for(int source = 0; source < chars.length; source++)
                    buffer[(source + 1) % chars.length] = chars[source];

                chars = copyChars(buffer);
            }

            // swap each adjacent pair of digits
            char work[] = copyChars(buffer);
            buffer[0] = work[1];
            buffer[1] = work[0];
            buffer[2] = work[3];
            buffer[3] = work[2];
            buffer[4] = work[5];
            buffer[5] = work[4];
            buffer[6] = work[7];
            buffer[7] = work[6];
            char result[] = copyChars(buffer);
            // Taken from index 3 after the pair swap, i.e. the digit that sat at index 2 before
            // it.
            int carry = digitValue(result[3]);
            for(int digit = 0; digit < result.length; digit++)
                buffer[digit] = String.valueOf((digitValue(result[digit]) + carry) % 10).charAt(0);

            chars = copyChars(buffer);
        }

        String code = new String(chars);
        (new StringBuffer()).append("Unlock seed was: ").append(seed).toString();
        (new StringBuffer()).append("Unlock code is:  ").append(code).toString();
        return code;
    }

    /**
     * Parses one character with Integer.valueOf, so a non-digit throws NumberFormatException.
     */
    private static int digitValue(char ch)
    {
        return Integer.valueOf(String.valueOf(ch)).intValue();
    }

    private static char[] copyChars(char source[])
    {
        char copy[] = new char[source.length];
        for(int i = 0; i < source.length; i++)
            copy[i] = source[i];

        return copy;
    }
}
