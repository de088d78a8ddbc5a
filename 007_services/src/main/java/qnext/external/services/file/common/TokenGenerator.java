package qnext.external.services.file.common;

import java.util.GregorianCalendar;

public class TokenGenerator
{
    private static long startTime;

    /**
     * Time in this version is from 2002/01/01.  Thus the 30 bits
     * allows for a range of 34 years.
     *
     * Bit widths of the packed fields, added up as running shift
     * offsets while packing.
     */
    private static final int shiftA = 8;
    private static final int shiftB	= 8;
    private static final int shiftC	= 16;
    /**
     * Widths 8 + 8 + 16 put the time field at bit 32; with its 30 bits the flags sit at bits 62
     * and 63.
     */
    private static final int shiftD	= 30;

    private static final int flagA  = 1;
    private static final int flagB  = 1;

    /**
     * 30 least significant bits for number of seconds since
     * Jan 1st, 2002
     */
    private static final long timeMask	= 0x3FFFFFFFL;

    private static final long flagC    = 1;
    private static final long flagD    = 1;

    /**
     * Shared by all callers; together with counter it numbers tokens issued within one second.
     */
    private static long lastTime;
    private static int counter;

    private static int [] primes = { 2, 3, 5, 7, 11, 13, 17 };


    public TokenGenerator()
    {
        // startTime is static but set only here, so generateToken measures from 1970 until an
        // instance has been built.
        startTime = new GregorianCalendar( 2002, 0, 1 ).getTimeInMillis();
    }


    public static synchronized int updateCounter( long time )
    {
        // The counter restarts at zero each new second, for example 0, 1, 2 for three tokens in
        // the same second.
        if ( time != lastTime )
        {
            lastTime = time;
            counter = 0;
        }
        else
        {
            counter++;
        }

        return counter;
    }


    /**
     * Computes a generalized check sum.
     *
     * Takes the upper 7 bytes of a 64 bit number and
     * returns the sum modulo 256 of the products
     * of each of them with successive prime numbers between
     * 2 and 17.
     *
     * @param value
     * @return sum
     */
    private static final synchronized int checksum( long value )
    {
        int sum = 0;
        long shifted = value;
        // Limited by the table size; with seven primes it reads bytes 1 to 7.
        int count = 7 < primes.length ? 7 : primes.length;
        for ( int cnt = 0; cnt < count; cnt++ )
        {
            // Shifting before reading skips byte 0, which the result is later XORed into.
            shifted = shifted >> 8;
            // Example: value 0x0100 has byte 1 equal to 1, giving sum 2 times 1, which is 2.
            sum += primes [ cnt ] * (int)( shifted & 0xFF );
        }

        return sum & 0x000000FF;
    }


    /**
     * Generates a token from the seconds elapsed since the start time
     * and a counter for tokens generated within the same second.
     *
     * @return packed token
     */
    public static long generateToken()
    {
        // get time in seconds since the start time
        long time = ( System.currentTimeMillis() - startTime ) / 1000;
        // A zero time becomes 1 so that the time field is never zero.
        if ( 0 == time )
        {
            time = 1;
        }

        // update counter associated with given time
        int count = updateCounter( time & timeMask );

        int a = 0; // reserved
        int b = 0; // reserved
        int d = 0; // reserved
        int e = 0; // reserved
        int shift = 0;

        long value = a;
        shift += shiftA;
        value += ( (long)b ) << shift;
        shift += shiftB;
        // The counter has 16 bits; after 65535 tokens in one second it spills into the time field.
        value += ( (long)count ) << shift;
        shift += shiftC;
        value += ( time & timeMask ) << shift;
        shift += shiftD;
        value += ( d & flagC ) << shift;
        shift += flagA;
        value += ( e & flagD ) << shift;
        shift += flagB;

        // XOR checksum into the low byte
        value = value ^ checksum( value );

        return value;
    }
}
