package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Load animation resources from data files
 */
public final class AnimLoader {
    
    // Cache of loaded images and of their file paths
	private static Vector imageCache = new Vector();
	private static Vector imagePaths = new Vector();
    
	public static SpriteData loadAnimation(String fileName, boolean saveMemory, Scene loader) throws Exception {
		if (loader == null)
			throw new IllegalArgumentException("Image Loader cannot be null");
   
   	    SpriteData sprite = new SpriteData(saveMemory);
   	    
        DataInputStream raw = new DataInputStream(AnimLoader.class.
        		getResourceAsStream(fileName));
        short[] actions;
        short[] directions;
        short[] modules, moduleIds;
        short[] frames, imageIds;
        int[] rects;
        int[] points;
        int[] XSets;
        int[] YSets;
        try {
        	// 1. Read file version
        	raw.readShort();
        	// 2. Read comments
        	raw.readUTF();
        	
	        // 3. Read actions
	        int size = raw.readByte();
	        actions = new short[size << 1];
	        for (int i=0; i<size; i++) {
	        	actions[(i << 1)] = raw.readShort();
	        	actions[(i << 1) + 1] = raw.readShort();
	        }
	        
	        // 4. Read directions and clippings
	        size = raw.readShort();
	        directions = new short[size << 2];
	        for (int i=0; i<size; i++) {
	        	directions[(i << 2)]     = raw.readShort();
	        	directions[(i << 2) + 1] = (short) raw.readByte();
	        	directions[(i << 2) + 2] = raw.readShort();
	        	directions[(i << 2) + 3] = raw.readShort();
	        }
	        
	        // 5. Read modules
	        int moduleCount = raw.readShort();      // number of module entries, 4 per module
	        int moduleComponentcount = moduleCount >> 2;
	        modules = new short[moduleCount];
	        
	        int moduleFlagCount = raw.readShort();  // number of module sets
	        // Each set stores the first and last entry index of its modules
	        moduleIds = new short[moduleFlagCount << 1];
	        short m_count = 0;
	        for (int i=0; i<moduleFlagCount; i++) {
	        	moduleIds[(i << 1)] = m_count;
	        	size = raw.readShort();
	        	for (int j=0; j<size; j++) {
	        		modules[m_count++] = raw.readShort(); // frame index
	        		modules[m_count++] = raw.readShort();
	        		modules[m_count++] = raw.readShort();
    	     		modules[m_count++] = (short) raw.readByte(); // image file index and flags
            	}
	        	moduleIds[(i << 1) + 1] = (short)(m_count-1);
	        }
	        
	        // 7. Read images
	        int imageCount = raw.readShort();    // 图片资源的总帧数
	        int imageFileCount = raw.readByte(); // 加载的图片文件数
	        frames = new short[imageCount << 2];
	        short f_count = 0;
	        imageIds = new short[imageFileCount];
	        short c_count = 0;
	     	for (int i=0; i<imageFileCount; i++) {
	        	imageIds[i] = c_count;
	        	
	        	size = raw.readShort();
	        	Image[][] frameImage = new Image[size][];
	     		for (int j=0; j<size; j++) {
		        	frames[f_count++] = raw.readShort();
		        	frames[f_count++] = raw.readShort();
		        	frames[f_count++] = raw.readShort();
		        	frames[f_count++] = raw.readShort();
		        	// Refresh images (frames)
		        	if (saveMemory) {
		        		byte flags = 0;
		        		for (int s=0; s<moduleComponentcount; s++) {
		        			int k = s << 2;
		        			int second = modules[k]; // frame index
		        			int third = modules[k + 3]; // image file index and flags
		        			int offset = (third & 0xF8) >> 3; // image file index
		        			int frame;
		        		
		        			if ((frame = (second - imageIds[offset])) == j && 
		        				((third & 0x01) == 0) && offset == i)
		        			{
		        				flags |= (third & 0x07);
		        			}
		        		}
		        		frameImage[j] = loader.loadImageSlices(fileName, i, frames[f_count-4], frames[f_count-3], 
		        				frames[f_count-2], frames[f_count-1], (byte) (flags>>1));
		        	}
		        }
        		c_count += size;
	        	if (saveMemory) {
	        		sprite.entries.addElement(frameImage);
	        	} else {
	        		// Refresh image files
	        		byte flags = 0;
       	     		for (int s=0; s<moduleComponentcount; s++) {
		        		int k = (s << 2) + 3;
		        		int third = modules[k]; // image file index and flags
		        		int offset = (third & 0xF8) >> 3; // image file index
		        			
		        		if (((third & 0x01) == 0) && offset == i)
		        			flags |= (third & 0x07);
	       	     	}
		        		
	       	     	sprite.entries.addElement(loader.loadImages(fileName, i, ((byte)(flags>>1))));
	        	}
        	}
        	// 8. Read rects
	        size = raw.readShort();
	        rects = new int[size * 5];
	        for (int i=0; i<size; i++) {
	        	rects[5 * i]     = raw.readShort();
	        	rects[5 * i + 1] = raw.readShort();
	        	rects[5 * i + 2] = raw.readShort();
	        	rects[5 * i + 3] = raw.readShort();
	        	rects[5 * i + 4] = raw.readInt();
 	     	}
	        
	        // 9. Read points
	        size = raw.readShort();
	        points = new int[size * 3];
	        for (int i=0; i<size; i++) {
		        points[3 * i]     = raw.readShort();
		        points[3 * i + 1] = raw.readShort();
		        points[3 * i + 2] = raw.readInt();
	        }
	        
	        // 10. Read XSets
	        size = raw.readShort();
	        XSets = new int[size * 3];
	        for (int i=0; i<size; i++) {
	        	XSets[3 * i]     = raw.readShort();
	        	XSets[3 * i + 1] = raw.readShort();
	        	XSets[3 * i + 2] = raw.readInt();
        	}
	        
	        // 11. Read YSets
	        size = raw.readShort();
	        YSets = new int[size * 5];
	        for (int i=0; i<size; i++) {
	        	YSets[5 * i]     = raw.readShort();
	        	YSets[5 * i + 1] = raw.readShort();
	        	YSets[5 * i + 2] = raw.readShort();
	        	YSets[5 * i + 3] = raw.readShort();
	        	YSets[5 * i + 4] = raw.readInt();
         	}
	        
	        // 12. Read batches
	        size = raw.readShort();
	        short[] batches = new short[size << 1];
	        for (int i=0; i<size; i++) {
	        	batches[(i << 1)]     = raw.readShort();
	        	batches[(i << 1) + 1] = raw.readShort();
	        }
        } catch (Exception e) {
            throw e;
        } finally {
            raw.close();
        }
        
        sprite.frameIds   = actions;
        sprite.frameDelays = directions;
        sprite.imageFirstRects = imageIds;
        sprite.frameYs = frames;
        sprite.frameXs   = modules;
        sprite.frameIndices   = moduleIds;
        sprite.frameWidths = rects;
        sprite.frameHeights = points;
        sprite.frameOffsetsX  = XSets;
        sprite.frameOffsetsY  = YSets;
        
		return sprite;
	}
   
	public static Image[] loadImageSet(String fileName, int left, int top, int width, int height, int format) {
		Image image = null;
		
		if (!fileName.startsWith("/")) 
			fileName = "/"+fileName;
		
		// Read from file caches if possible
		int index;
		if ((index = indexOfPath(fileName)) != -1) {
			image = (Image) imageCache.elementAt(index);
		} else {
			// Load image from the specified file
		    try {
				image = ScreenDraw.loadImage(fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
	      
		    // Put the loaded image set to file caches
		    imagePaths.addElement(fileName);
		    imageCache.addElement(image);
		}
		
		// Arrange the raw images to different frames
		Image[] imageFrames = new Image[3];

		imageFrames[0] = Image.createImage(image, left, top, width, height, Sprite.TRANS_NONE);
		if (format == 1 || format == 3) 
			imageFrames[1] = Image.createImage(image, left, top, width, height, Sprite.TRANS_MIRROR);
		if (format == 2 || format == 3) 
			imageFrames[2] = Image.createImage(image, left, top, width, height, Sprite.TRANS_MIRROR_ROT180);
		
		return imageFrames;
	}

	private static int indexOfPath(String path) {
		for (int i = 0; i < imagePaths.size(); i++)
		{
			if (path.equals(imagePaths.elementAt(i)))
				return i;
		}
		return -1;
	}

	public static void clearCache() {
		imagePaths.removeAllElements();
		imageCache.removeAllElements();
	}

	/**
	 * Load image frames (raw images) from file names
	 * @param fileName file name
	 * @param format 1: add a mirrored frame, 2: add a vertically flipped frame, 3: add both
	 * @return array of image (frames) loaded
	 */
    public static Image[] loadImageFrames(String fileName, int format) {
        Image image = null;
        
        if (!fileName.startsWith("/")) 
        	fileName = "/"+fileName;
        
        // Load image from the specified file
    	try {
			image = Image.createImage(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	  
		// Arrange the raw image to different frames
		Image[] imageFrames = new Image[3];

		imageFrames[0] = image;
		if (format == 1 || format == 3) 
			imageFrames[1] = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR);
		if (format == 2 || format == 3) 
			imageFrames[2] = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR_ROT180);
	
		return imageFrames;
    }

}
