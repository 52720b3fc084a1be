/*
 * Runs the FW MIDlet in a headless emulator and checks it through FW's public static fields and
 * the pixels of the canvas's off-screen buffer. start launches FW and times how long FW.mc takes
 * to reach 1. tap presses and releases a key, set writes the five inputs, and both then wait for
 * FW's worker to catch up. count samples the buffer over several frames. Later tests start from
 * the row and values that earlier tests leave behind.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// One FW runs for the whole class, as on the phone, so the tests run in name order (rows before values)
// and '#' exits after them all.
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class FWTest
{

	/**
	 * Milliseconds from launch until FW.mc first reaches 1, or about 20000 if it never does.
	 */
	static long loading;

	@BeforeClass
	public static void start() throws Exception
	{
		System.setProperty( "java.awt.headless", "true" );
		long t = System.currentTimeMillis();
		Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "FW" } );
		// Polls every 20 ms for at most 20 s, so a stuck start ends here and fails in the first
		// test instead of hanging.
		while ( FW.mc < 1 && System.currentTimeMillis() - t < 20000 )
		{
			Thread.sleep( 20 );
		}
		loading = System.currentTimeMillis() - t;
	}

	static void tap( int key ) throws Exception
	{
		FW.mainCanvas.keyPressed( key );
		// Releasing at once leaves only the tap, which _delay counts for one frame instead of as a
		// held key.
		FW.mainCanvas.keyReleased( key );
		Thread.sleep( 250 );
	}

	// The most pixels of one colour in a part of the screen, over a few frames.
	static int count( int rgb, int x, int y, int w, int h ) throws Exception
	{
		int most = 0;
		int[] px = new int[w * h];
		for ( int n = 0; n < 5; n++ )
		{
			// Takes the best of five reads 40 ms apart, so a read made mid-redraw does not lower
			// the count.
			FW.mainCanvas.buffer.getRGB( px, 0, w, x, y, w, h );
			int c = 0;
			for ( int k = 0; k < px.length; k++ )
			{
				// Alpha is masked off, so only the RGB value is compared.
				c += ( px[k] & 0xFFFFFF ) == rgb ? 1 : 0;
			}
			most = Math.max( most, c );
			Thread.sleep( 40 );
		}
		return most;
	}

	static void set( int u1, int u2, int i, int po, int pl ) throws Exception
	{
		FW.u1 = u1;
		FW.u2 = u2;
		FW.i = i;
		FW.po = po;
		FW.pl = pl;
		// Gives the worker time to read the new values before the test checks results or pixels.
		Thread.sleep( 250 );
	}

	@Test
	public void startShowsLoadingThenCalculator()
	{
		assertEquals( 1, FW.mc );
		assertEquals( 51, FW.s );
		assertTrue( "loading took " + loading + " ms", loading > 4000 && loading < 10000 );
	}

	@Test
	public void rowsMoveTheFrameAndStopAtTheEnds() throws Exception
	{
		int[] rows = { 1, 3, 4, 6, 7 };
		// A 2 first puts the frame on the top row.
		tap( Canvas.KEY_NUM2 );
		for ( int m = 0; m < 6; m++ )
		{
			// Clamped: a sixth step is an 8 on the last row, so it still expects index 4 and row
			// 7.
			int r = rows[Math.min( m, 4 )];
			assertEquals( Math.min( m, 4 ), FW.m );
			assertEquals( 1, count( 0xFFFF00, 1, FW.h * r, 1, 1 ) );
			assertEquals( 1, count( 0xFFFF00, 1, FW.h * ( r + 1 ), 1, 1 ) );
			tap( Canvas.KEY_NUM8 );
		}
		for ( int m = 0; m < 5; m++ )
		{
			tap( Canvas.KEY_NUM2 );
		}
		assertEquals( 0, FW.m );
	}

	@Test
	public void valuesStepWithinTheirBounds() throws Exception
	{
		FW.mainCanvas.keyPressed( Canvas.KEY_NUM6 );
		// A held key must keep stepping u1, not count once.
		Thread.sleep( 1000 );
		FW.mainCanvas.keyReleased( Canvas.KEY_NUM6 );
		Thread.sleep( 250 );
		assertTrue( "held '6' gave " + FW.u1, FW.u1 > 35 );
		String[] names = { "u1", "u2", "i", "po", "pl" };
		int[] lo = { 30, 16, 2, 1, 1 };
		int[] hi = { 5000, 44, 1000, 100, 20 };
		for ( int m = 0; m < 5; m++ )
		{
			java.lang.reflect.Field f = FW.class.getField( names[m] );
			// Starting one step inside a bound, two taps test both reaching the bound and stopping
			// there.
			f.setInt( null, hi[m] - 1 );
			tap( Canvas.KEY_NUM6 );
			tap( Canvas.KEY_NUM6 );
			assertEquals( names[m], hi[m], f.getInt( null ) );
			f.setInt( null, lo[m] + 1 );
			tap( Canvas.KEY_NUM4 );
			tap( Canvas.KEY_NUM4 );
			assertEquals( names[m], lo[m], f.getInt( null ) );
			// Moves down to the next row, which holds the next name.
			tap( Canvas.KEY_NUM8 );
		}
	}

	@Test
	public void resistorAndTheCaseWithNoVoltageLeft() throws Exception
	{
		set( 30, 16, 2, 1, 1 );
		assertEquals( 933.33, FW.r, 0.01 );
		assertEquals( 0.0021, FW.p, 0.0001 );
		int w = FW.mainCanvas._getWidth();
		int h = FW.h;
		assertTrue( count( 0x00FF00, 0, h * 9, w, h * 2 ) > 0 );
		set( 32, 16, 2, 2, 1 );
		assertEquals( 0, count( 0x00FF00, 0, h * 9, w, h * 2 ) );
		assertTrue( count( 0xFF0000, w / 2, h * 8, w - w / 2, h ) > 0 );
	}

	@Test
	public void eachLayoutHasItsPicture() throws Exception
	{
		int[][] layouts = { { 1, 1 }, { 2, 1 }, { 1, 2 }, { 2, 2 } };
		for ( int k = 0; k < 4; k++ )
		{
			// Cleared so a non-null value proves this layout loaded its own picture.
			FW.img = null;
			set( 30, 16, 2, layouts[k][0], layouts[k][1] );
			assertNotNull( "l" + ( k + 1 ) + ".png", FW.img );
		}
	}

	@Test
	public void pauseStopsPaintingAndResumeStartsNoWorker() throws Exception
	{
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage( 10, 10 );
		int[] px = new int[1];
		FW.FW.pauseApp();
		assertTrue( FW.bPaused );
		FW.mainCanvas.paint( screen.getGraphics() );
		screen.getRGB( px, 0, 1, 0, 0, 1, 1 );
		// A paused paint leaves the new image white.
		assertEquals( 0xFFFFFF, px[0] & 0xFFFFFF );
		int threads = Thread.activeCount();
		FW.FW.startApp();
		assertFalse( FW.bPaused );
		// An unchanged thread count shows resuming starts no second worker.
		assertEquals( threads, Thread.activeCount() );
		FW.mainCanvas.paint( screen.getGraphics() );
		screen.getRGB( px, 0, 1, 0, 0, 1, 1 );
		assertEquals( 0, px[0] & 0xFFFFFF );
	}

	@AfterClass
	public static void hashExits() throws Exception
	{
		assertNotNull( MIDletBridge.getMIDletContext( FW.FW ) );
		// '#' is still down as the calculator goes, and must not count on a later frame
		FW.mainCanvas.keyPressed( Canvas.KEY_POUND );
		Thread.sleep( 250 );
		assertNull( MIDletBridge.getMIDletContext( FW.FW ) );
		// hideNotify has cleared down and the tap was used up, so the next frame sees 0.
		FW.mainCanvas._delay( 0 );
		assertEquals( 0, FW.mainCanvas._getKeyPressed() );
	}
}
