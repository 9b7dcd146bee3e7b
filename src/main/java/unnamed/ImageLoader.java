/*
 * Loads one image out of a set of size variants, choosing by the smaller side of the given canvas.
 * It keeps the chosen variant's index in a static field shared by all instances, which
 * `getChosenIndex` reads.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class ImageLoader
{
	public static final int[] SIZES = new int[]
	{
		128,
		160,
		192
	};

	private static int chosenIndex = 0;
	public Image image;

	public ImageLoader(String[] paths, int[] dims, Canvas display)
	{
		chooseImage(paths, dims, display);
	}

	public ImageLoader()
	{

	}

	// Picks the largest image whose size threshold still fits the smaller screen side.
	public final void chooseImage(String[] paths, int[] dims, Canvas display)
	{
		int minDim = Math.min(display.getHeight(), display.getWidth());

		try
		{
			// The last variant is the default. Example: dims {128, 160, 192} with minDim 176
			// breaks at i = 2 (176 < 192) and loads paths[1]. dims[0] is never compared.
			this.image = Image.createImage(paths[dims.length - 1]);
			chosenIndex = dims.length - 1;

			for (int i = 1; i < dims.length; i++)
			{
				if (minDim < dims[i])
				{
					this.image = Image.createImage(paths[i - 1]);
					chosenIndex = i - 1;
					break;
				}
			}
		}
		catch (IOException ex)
		{
		}
	}

	public static int getChosenIndex()
	{
		return chosenIndex;
	}
}
