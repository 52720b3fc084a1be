import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends Canvas
{

	private Display display;

	// FW draws from its worker thread, so all drawing goes to this image and paint() copies it.
	Image buffer;
	private Graphics g;

	// key held down now, key pressed since the last frame, and the key of the current frame
	private int down;
	private int tap;
	private int key;


	public MainCanvas( Display display )
	{
		this.display = display;
		buffer = Image.createImage( getWidth(), getHeight() );
		g = buffer.getGraphics();
	}


	protected void paint( Graphics screen )
	{
		if ( !FW.bPaused )
		{
			screen.drawImage( buffer, 0, 0, Graphics.TOP | Graphics.LEFT );
		}
	}


	protected synchronized void keyPressed( int keyCode )
	{
		down = keyCode;
		tap = keyCode;
	}


	protected synchronized void keyReleased( int keyCode )
	{
		down = 0;
	}


	// A key released after the canvas is gone never reaches keyReleased.
	protected synchronized void hideNotify()
	{
		down = 0;
	}


	public void _showCanvas()
	{
		display.setCurrent( this );
	}


	public void _repaint()
	{
		repaint();
		serviceRepaints();
	}


	public void _delay( int ms )
	{
		try
		{
			Thread.sleep( ms );
		}
		catch ( InterruptedException e )
		{
		}
		// The next frame sees the key held down, or a tap that was already released.
		synchronized ( this )
		{
			key = tap != 0 ? tap : down;
			tap = 0;
		}
	}


	public int _getKeyPressed()
	{
		return key;
	}


	public void _halt()
	{
		FW.exitApp();
	}


	public int _getWidth()
	{
		return buffer.getWidth();
	}


	public int _getHeight()
	{
		return buffer.getHeight();
	}


	public int _getStringHeight( String s )
	{
		return g.getFont().getHeight();
	}


	public void _setColor( int red, int green, int blue )
	{
		g.setColor( red, green, blue );
	}


	public void _fillRect( int x, int y, int w, int h )
	{
		g.fillRect( x, y, w, h );
	}


	public void _drawRect( int x, int y, int w, int h )
	{
		g.drawRect( x, y, w, h );
	}


	public void _drawText( String s, int x, int y )
	{
		g.drawString( s, x, y, Graphics.TOP | Graphics.LEFT );
	}


	public Image _loadImage( String path )
	{
		try
		{
			return Image.createImage( path );
		}
		catch ( IOException e )
		{
			return null;
		}
	}


	public void _drawImage( Image img, int x, int y )
	{
		g.drawImage( img, x, y, Graphics.TOP | Graphics.LEFT );
	}
}
