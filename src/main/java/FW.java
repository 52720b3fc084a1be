/*
 * A MIDlet whose worker thread redraws the screen about every 100 ms. While mc is 0 it draws a
 * fading loading screen. After 51 frames it switches to a calculator screen. There the keypad
 * moves a selector over five inputs and changes them within fixed ranges. Each frame then computes
 * the resistor value and its power and draws them with one of four images. Every piece of state is
 * a static field, shared between the thread loop and the two drawing methods.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet implements Runnable
{

	private Display display;
	
	/**
	 * Set by the constructor so that the static exitApp can reach the running instance.
	 */
	public static FW FW;
	public static MainCanvas mainCanvas;
	
	public static boolean bPaused = false;
	public static boolean bFirst = true;

	public static int a;
	public static int b;

	// font height, selected menu row, selector frame position and extra offset
	public static int h;
	public static int m;
	public static int mp;
	public static int ms;

	// 0 while the loading screen runs, 1 once the calculator is shown
	public static int mc;

	// supply voltage and LED voltage (both in tenths of a volt), LED current in mA
	public static int u1;
	public static int u2;
	public static int i;
	// LEDs in series and in parallel
	public static int po;
	public static int pl;

	/**
	 * Loading-frame counter, raised once per start call.
	 */
	public static int s;

	/**
	 * u is the voltage left for the resistor, in tenths of a volt; urp1 and urp2 are u1 and u2 in
	 * volts.
	 */
	public static float u;
	public static float urp1;
	public static float urp2;
	public static float r;
	public static float p;
	public static float i2;

	public static Image img;


	public static void exitApp()
	{
		FW.destroyApp( true );
	}

	
	public FW()
	{
		display = Display.getDisplay( this );
		mainCanvas = new MainCanvas( display );
		
		FW = this;
	}
	
	
	/**
	 * Only the first call shows the canvas and starts the thread, so a resume after pauseApp just
	 * clears bPaused.
	 */
	public void startApp()
	{
		if ( bFirst )
		{
			mainCanvas._showCanvas();
			new Thread( this ).start();
			bFirst = false;
		}
		bPaused = false;
	}
	
	
	public void pauseApp()
	{
		bPaused = true;
	}
	
	
	/**
	 * The argument is ignored; the display reference is dropped before notifyDestroyed.
	 */
	public void destroyApp( boolean b )
	{
		display = null;
		System.gc();
		notifyDestroyed();
	}
	
	
	public void run()
	{
		boolean bExit = false;
		while ( !bExit )
		{
			if ( mc < 1 )
			{
				start();
			}
			if ( mc == 1 )
			{
				led();
			}
			// '#' stops the canvas through _halt.
			if ( mainCanvas._getKeyPressed() == Canvas.KEY_POUND )
			{
				mainCanvas._halt();
			}
			mainCanvas._repaint();
			// With this delay the loading screen lasts at least 51 × 100 ms.
			mainCanvas._delay( 100 );
		}

		exitApp();
	}



	public static void start()
		{
			mainCanvas._setColor( 0x00, 0x00, 0x00 );
			mainCanvas._fillRect( 0, 0, mainCanvas._getWidth(), mainCanvas._getHeight() );
			// h is measured here, so it is set before led first uses it for layout.
			h = mainCanvas._getStringHeight( "Text" );

			s++;
			// Red fades by 5 per frame, e.g. 250 at s=1 and 5 at s=50, while the other channel
			// rises.
			mainCanvas._setColor( 0xFF - (s * 5), 0x00, 0x05 + (s * 5) );
			mainCanvas._drawText( "3a\u0433p\u0443\u0436ae\u0442\u0441\u044f \u043fpo\u0433pa\u043c\u043aa :D", 5, (mainCanvas._getHeight() / 2) - (h * 2) );
			mainCanvas._setColor( 0xFF - (s * 5), 0x05 + (s * 5), 0x00 );
			mainCanvas._drawText( "LOADING... " + (s * 2) + "%", 5, (mainCanvas._getHeight() / 2) - (h) );
			mainCanvas._setColor( 0x00, 0x00, 0x05 + (s * 5) );
			mainCanvas._drawText( "RFL v2.1 by Example", 5, (mainCanvas._getHeight() / 2) );

			// At s=51 the next loop pass runs led instead; the percent shown last is 102.
			if (s > 50 )
			{
				mc = 1;
			}
		}

		public static void led()
		{
			//u1 == U

			// keys: '2' up, '8' down, '6' increase, '4' decrease
			if ( mainCanvas._getKeyPressed() == Canvas.KEY_NUM2 ){
				m--;
			}

			if ( mainCanvas._getKeyPressed() == Canvas.KEY_NUM8 ){
				m++;
			}

			// Keeps the selector on the five editable rows, 0 to 4.
			if ( m < 0 )
			{
				m = 0;
			}

			if ( m > 4 )
			{
				m = 4;
			}

			if ( m == 0 & mainCanvas._getKeyPressed() == Canvas.KEY_NUM6 )
			{
			u1++;
			}

			if ( m == 0  & mainCanvas._getKeyPressed() == Canvas.KEY_NUM4 )
			{
			u1--;
			}

			// Fields start at 0, so the first led frame lifts them to their minimums: u1=30,
			// u2=16, i=2, po=1, pl=1.
			if ( u1 < 30 )
			{
				u1 = 30;
			}

			if ( u1 > 5000 )
			{
				u1 = 5000;
			}

			if ( m == 1 & mainCanvas._getKeyPressed() == Canvas.KEY_NUM6 )
			{
			u2++;
			}

			if ( m == 1 & mainCanvas._getKeyPressed() == Canvas.KEY_NUM4 )
			{
			u2--;
			}

			if ( u2 < 16 )
			{
				u2 = 16;
			}

			if ( u2 > 44 )
			{
				u2 = 44;
			}

			if ( m == 2 & mainCanvas._getKeyPressed() == Canvas.KEY_NUM6 )
			{
			i++;
			}

			if ( m == 2 & mainCanvas._getKeyPressed() == Canvas.KEY_NUM4 )
			{
			i--;
			}

			if ( i < 2 )
			{
				i = 2;
			}

			if ( i > 1000 )
			{
				i = 1000;
			}

			if ( m == 3 & mainCanvas._getKeyPressed() == Canvas.KEY_NUM6 )
			{
			po++;
			}

			if ( m == 3 & mainCanvas._getKeyPressed() == Canvas.KEY_NUM4 )
			{
			po--;
			}

			if ( po < 1 )
			{
				po = 1;
			}

			if ( po > 100 )
			{
				po = 100;
			}

			if ( m == 4 & mainCanvas._getKeyPressed() == Canvas.KEY_NUM6 )
			{
			pl++;
			}

			if ( m == 4 & mainCanvas._getKeyPressed() == Canvas.KEY_NUM4 )
			{
			pl--;
			}

			if ( pl < 1 )
			{
				pl = 1;
			}

			if ( pl > 20 )
			{
				pl = 20;
			}

				// ms adds one h for each section heading above the row, so the frame lines up with
				// a value row. For example, m=3 gives ms=2h and mp=5h, so the frame is drawn at
				// y=6h, the series count row.
				if ( m == 0 )
				{
					ms = 0;
				}

				if ( m == 1 | m == 2 )
				{
					ms = h;
				}

				if ( m == 3 | m == 4 )
				{
					ms = h * 2;
				}

				mp = h*m + ms;


			// u keeps tenths of a volt and i2 keeps mA, so ×100 gives ohms and /10000 gives watts;
			// e.g. u1=120, u2=20, po=3, i=20, pl=1 gives u=60, i2=15, r=400, p=0.09.
			u = u1-(u2 * po);
			// Divided as a float, so the fraction stays, e.g. i=2, pl=1 gives 6/4 = 1.5.
			i2 = i * pl * 3 / 4f;
			// i2 is at least 1.5 (i≥2, pl≥1), so this division never divides by zero.
			r = ( u / i2 )*100;
			p = u * i2 / 10000;

			urp1 = u1 / 10f;
			urp2 = u2 / 10f;

			if ( u1 < 100 )
			{
			a = 0;
			}

			if ( u1 > 99 )
			{
			a = 10;
			}

			if ( u1 < 1000 )
			{
			b = 0;
			}

			// At u1 exactly 1000 neither branch runs and b keeps its earlier value.
			if ( u1 > 1000 )
			{
			b = 10;
			}

			mainCanvas._setColor( 0x00, 0x00, 0x00 );
			mainCanvas._fillRect( 0, 0, mainCanvas._getWidth(), mainCanvas._getHeight() );

			mainCanvas._setColor( 0xFF, 0xFF, 0x00 );
			mainCanvas._drawRect( 0, h+mp, mainCanvas._getWidth()-1, h );

			mainCanvas._setColor( 0x00, 0xFF, 0xFF );
			mainCanvas._drawText( "\u0438\u0441\u0442o\u0447\u043d\u0438\u043a \u043f\u0438\u0442a\u043d\u0438\u044f:", 2, 0 );
			mainCanvas._drawText( "\u043fapa\u043ce\u0442p\u044b c\u0432\u0435\u0442o\u0434\u0438o\u0434a:", 2, h * 2 );
			mainCanvas._drawText( "\u043a\u043e\u043b\u0438\u0447ec\u0442\u0432o c\u0432e\u0442o\u0434\u0438o\u0434o\u0432:", 2, h * 5 );
			mainCanvas._drawText( "Pe\u0437\u0438c\u0442op:", 2, h * 8 );

			mainCanvas._setColor( 0x00, 0xFF, 0x00 );
			mainCanvas._drawText( "U = " + urp1 + "V", 5, h );
			mainCanvas._drawText( "U = " + urp2 + "V", 5, h * 3 );
			mainCanvas._drawText( "I= " + i + "mA", 5, h * 4 );
			mainCanvas._drawText( "\u043foc\u043be\u0434o\u0432a\u0442e\u043b\u044c\u043do " + po + " \u0448\u0442.", 5, h * 6 );
			mainCanvas._drawText( "\u043fapa\u043be\u043b\u044c\u043do " + pl + " \u0448\u0442.", 5, h * 7 );
			mainCanvas._drawText( "R = " + r + " Om", 5, h * 9 );
			mainCanvas._drawText( "P = " + p + " W", 5, h * 10 );

			mainCanvas._setColor( 0x00, 0x00, 0x00 );
			// When the LEDs need at least the supply voltage, the R and P rows (h*9 to h*11) are
			// blanked and a red note is drawn on the heading row. For example, u1=30, u2=16, po=2
			// gives -2.
			if ( u1 - (u2 * po) <= 0 ){
			mainCanvas._fillRect( 0, h * 9, mainCanvas._getWidth(), h * 2 );
			}
			mainCanvas._setColor( 0xFF, 0x00, 0x00 );
			if ( u1 - (u2 * po) <= 0 ){
			mainCanvas._drawText( "\u043de\u043d\u0443\u0436e\u043d!", mainCanvas._getWidth()/2, h * 8 );
			}

			// After the clamps po and pl are both at least 1, so exactly one of these four cases
			// matches. The image is reloaded every frame.
			if ( po == 1 & pl == 1 ){
			img = mainCanvas._loadImage( "/l1.png" );
			}

			if ( po > 1 & pl == 1 ){
			img = mainCanvas._loadImage( "/l2.png" );
			}

			if ( po == 1 & pl > 1 ){
			img = mainCanvas._loadImage( "/l3.png" );
			}

			if ( po > 1 & pl > 1 ){
			img = mainCanvas._loadImage( "/l4.png" );
			}

			mainCanvas._drawImage( img, 0, h * 11 );

			mainCanvas._setColor( 0xC8, 0xC8, 0xC8 );
			// Key hint on the bottom row of the screen.
			mainCanvas._drawText( "\"#\" - B\u044bxo\u0434", 2, mainCanvas._getHeight()-h );

		}
}
