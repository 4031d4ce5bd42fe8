/*
 * Parses a binary animation resource into a SpriteData and loads its images, and provides helpers
 * that cut an image file into plain, mirrored and vertically flipped frames. loadAnimation reads
 * the sections in a fixed order: version, comment, actions, frames, modules, image rects, arcs,
 * lines, rects, round rects, batches. Each record goes into a flat array with a fixed stride, and
 * image loading is handed to the given Scene. loadImageSet shares the static parallel vectors
 * imagePaths and imageCache, which indexOfPath searches and clearCache empties together.
 */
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
	/**
	 * Kept parallel to imageCache: the path at index i names the image at index i, so both must be
	 * appended to and cleared together.
	 */
	private static Vector imagePaths = new Vector();
    
	/**
	 * The stream is closed in finally whether parsing succeeds or fails, and any read error
	 * propagates to the caller, so no partly filled sprite is returned.
	 */
	public static SpriteData loadAnimation(String fileName, boolean saveMemory, Scene loader) throws Exception {
		if (loader == null)
			throw new IllegalArgumentException("Image Loader cannot be null");
   
   	    SpriteData sprite = new SpriteData(saveMemory);
   	    
        DataInputStream raw = new DataInputStream(AnimLoader.class.
        		getResourceAsStream(fileName));
        short[] actions;
        short[] frames;
        short[] modules, moduleSets;
        short[] imageRects, imageFirstRects;
        int[] arcs;
        int[] lines;
        int[] rects;
        int[] roundRects;
        try {
        	// 1. Read file version
        	raw.readShort();
        	// 2. Read comments
        	raw.readUTF();
        	
	        // 3. Read actions
	        int size = raw.readByte();
	        // Two shorts per action, stored flat at 2i and 2i+1; the count is a signed byte, so a
	        // count above 127 reads as negative.
	        actions = new short[size << 1];
	        for (int i=0; i<size; i++) {
	        	actions[(i << 1)] = raw.readShort();
	        	actions[(i << 1) + 1] = raw.readShort();
	        }
	        
	        // 4. Read frames
	        size = raw.readShort();
	        // Four values per frame starting at 4i; the second is a signed byte widened to short.
	        frames = new short[size << 2];
	        for (int i=0; i<size; i++) {
	        	frames[(i << 2)]     = raw.readShort();
	        	frames[(i << 2) + 1] = raw.readByte();
	        	frames[(i << 2) + 2] = raw.readShort();
	        	frames[(i << 2) + 3] = raw.readShort();
	        }
	        
	        // 5. Read modules
	        int moduleShorts = raw.readShort();      // number of module entries, 4 per module
	        // Entry count divided by four, e.g. 12 entries give 3 modules; the flag scans below
	        // walk all modules across every set.
	        int moduleCount = moduleShorts >> 2;
	        modules = new short[moduleShorts];
	        
	        int moduleSetCount = raw.readShort();  // number of module sets
	        // Each set stores the first and last entry index of its modules
	        moduleSets = new short[moduleSetCount << 1];
	        short modulePos = 0;
	        for (int i=0; i<moduleSetCount; i++) {
	        	// Set i records its first entry index at 2i and, once its modules are read, its
	        	// last entry index (inclusive) at 2i+1; a set with no modules gets last = first -
	        	// 1.
	        	moduleSets[(i << 1)] = modulePos;
	        	size = raw.readShort();
	        	for (int j=0; j<size; j++) {
	        		modules[modulePos++] = raw.readShort(); // rect index
	        		modules[modulePos++] = raw.readShort();
	        		modules[modulePos++] = raw.readShort();
    	     		modules[modulePos++] = raw.readByte(); // image file index and flags
            	}
	        	moduleSets[(i << 1) + 1] = (short)(modulePos-1);
	        }
	        
	        // 7. Read images
	        int rectTotal = raw.readShort();    // 图片资源的总帧数
	        int imageFileCount = raw.readByte(); // 加载的图片文件数
	        imageRects = new short[rectTotal << 2];
	        short rectPos = 0;
	        // imageFirstRects[i] holds the global rect number where image file i's rects start, so
	        // a module's rect index minus that value gives the rect's position within its file.
	        imageFirstRects = new short[imageFileCount];
	        short rectCount = 0;
	     	for (int i=0; i<imageFileCount; i++) {
	        	imageFirstRects[i] = rectCount;
	        	
	        	size = raw.readShort();
	        	// Filled only in saveMemory mode, one slice array per rect, and then stored as
	        	// this file's entry.
	        	Image[][] frameImage = new Image[size][];
	     		for (int j=0; j<size; j++) {
		        	imageRects[rectPos++] = raw.readShort();
		        	imageRects[rectPos++] = raw.readShort();
		        	imageRects[rectPos++] = raw.readShort();
		        	imageRects[rectPos++] = raw.readShort();
		        	// Refresh images (rects)
		        	if (saveMemory) {
		        		byte flags = 0;
		        		// Gathers flags from every module whose rect is rect j of file i and whose
		        		// bit 0 is clear. For type 0x16, file = (0x16 & 0xF8) >> 3 = 2, bit 0 is
		        		// 0, and type & 7 = 6 is ORed in; the loader then receives flags >> 1 = 3.
		        		for (int s=0; s<moduleCount; s++) {
		        			int k = s << 2;
		        			int index = modules[k]; // rect index
		        			int type = modules[k + 3]; // image file index and flags
		        			int imageFile = (type & 0xF8) >> 3; // image file index
		        		
		        			if (index - imageFirstRects[imageFile] == j && 
		        				((type & 0x01) == 0) && imageFile == i)
		        			{
		        				flags |= (type & 0x07);
		        			}
		        		}
		        		frameImage[j] = loader.loadImageSlices(fileName, i, imageRects[rectPos-4], imageRects[rectPos-3], 
		        				imageRects[rectPos-2], imageRects[rectPos-1], (byte) (flags>>1));
		        	}
		        }
        		// Running rect total, which becomes the next file's start in imageFirstRects.
        		rectCount += size;
	        	if (saveMemory) {
	        		sprite.entries.addElement(frameImage);
	        	} else {
	        		// Refresh image files
	        		byte flags = 0;
       	     		// Without saveMemory the flags are merged over all of this file's modules
       	     		// regardless of rect, and the loader is asked for the whole file once;
       	     		// sprite.entries gets one element per image file in both modes.
       	     		for (int s=0; s<moduleCount; s++) {
		        		int k = (s << 2) + 3;
		        		int type = modules[k]; // image file index and flags
		        		int imageFile = (type & 0xF8) >> 3; // image file index
		        			
		        		if (((type & 0x01) == 0) && imageFile == i)
		        			flags |= (type & 0x07);
	       	     	}
		        		
	       	     	sprite.entries.addElement(loader.loadImages(fileName, i, ((byte)(flags>>1))));
	        	}
        	}
        	// 8. Read arcs
	        size = raw.readShort();
	        // Five ints per arc: four shorts followed by a 32-bit int.
	        arcs = new int[size * 5];
	        for (int i=0; i<size; i++) {
	        	arcs[5 * i]     = raw.readShort();
	        	arcs[5 * i + 1] = raw.readShort();
	        	arcs[5 * i + 2] = raw.readShort();
	        	arcs[5 * i + 3] = raw.readShort();
	        	arcs[5 * i + 4] = raw.readInt();
 	     	}
	        
	        // 9. Read lines
	        size = raw.readShort();
	        // Three ints per line: two shorts followed by a 32-bit int.
	        lines = new int[size * 3];
	        for (int i=0; i<size; i++) {
		        lines[3 * i]     = raw.readShort();
		        lines[3 * i + 1] = raw.readShort();
		        lines[3 * i + 2] = raw.readInt();
	        }
	        
	        // 10. Read rects
	        size = raw.readShort();
	        // Same three-int layout as lines: two shorts and a 32-bit int.
	        rects = new int[size * 3];
	        for (int i=0; i<size; i++) {
	        	rects[3 * i]     = raw.readShort();
	        	rects[3 * i + 1] = raw.readShort();
	        	rects[3 * i + 2] = raw.readInt();
        	}
	        
	        // 11. Read round rects
	        size = raw.readShort();
	        // Same five-int layout as arcs.
	        roundRects = new int[size * 5];
	        for (int i=0; i<size; i++) {
	        	roundRects[5 * i]     = raw.readShort();
	        	roundRects[5 * i + 1] = raw.readShort();
	        	roundRects[5 * i + 2] = raw.readShort();
	        	roundRects[5 * i + 3] = raw.readShort();
	        	roundRects[5 * i + 4] = raw.readInt();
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
        
        // Assigned only after the whole file has been read, so the sprite never holds arrays from
        // a failed parse.
        sprite.animationRanges   = actions;
        sprite.frames = frames;
        sprite.imageFirstRects = imageFirstRects;
        sprite.imageRects = imageRects;
        sprite.modules   = modules;
        sprite.moduleSets   = moduleSets;
        sprite.arcs = arcs;
        sprite.lines = lines;
        sprite.rects  = rects;
        sprite.roundRects  = roundRects;
        
		return sprite;
	}
   
	/**
	 * A missing leading slash is added so "a.png" and "/a.png" share one cache entry. Returns
	 * three slots: 0 is the region as is, 1 the mirrored region when format is 1 or 3, 2 the
	 * region mirrored and rotated 180 degrees, a vertical flip, when format is 2 or 3; other slots
	 * stay null.
	 */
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
		    // Appended right after its path so both vectors keep matching indexes.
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

	/**
	 * Linear scan returning the first matching index, or -1 when the path is not cached.
	 */
	private static int indexOfPath(String path) {
		for (int i = 0; i < imagePaths.size(); i++)
		{
			if (path.equals(imagePaths.elementAt(i)))
				return i;
		}
		return -1;
	}

	public static void clearCache() {
		// Both vectors are emptied together so their indexes stay aligned; later calls read the
		// images from resources again.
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
			// Unlike loadImageSet this reads the resource on every call without the cache, and
			// slot 0 is the loaded image itself, not a region copy.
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
