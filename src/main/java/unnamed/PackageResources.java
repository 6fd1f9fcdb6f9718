/*
 * Looks up named resources, first in a packed archive described by a header resource and otherwise
 * as standalone files at the resource root, returning them as images, data streams or MIDI
 * players. The constructor reads the header into static parallel arrays (name, size, offset,
 * data-file extension) that every instance then shares. getImage, getDataInputStream and
 * createPlayer strip one leading slash or backslash, find the entry by exact name, then open the
 * data file named by the package name, a dot and the extension number, and skip to the entry's
 * offset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class PackageResources
{
    /**
     * Parallel arrays indexed by entry number; being static, constructing another instance with a
     * different package name replaces the table for all instances.
     */
    private static String[] entryNames;
    private static int[] entrySizes;
    private static int[] entryOffsets;
    private static byte[] entryExtensions;
    public String packageName;
    public String headerFileName;
    private static int entryCount;
    
    public PackageResources(String packageName)
    {
    	this.packageName = packageName;
    	this.headerFileName = new StringBuffer(String.valueOf(this.packageName)).append("_h").toString();
    	this.readHeader();
    }
    
    /**
     * Leaves the shared table untouched: lookups use whatever an earlier constructor loaded, and
     * if none ran, findEntry sees null names and each lookup falls back to standalone files.
     */
    public PackageResources() {}
    
    private void readHeader()
    {
        DataInputStream headerStream = null;
        try
        {
            // Header layout read here: an int entry count, then per entry a UTF name, an int size,
            // an int byte offset and a one-byte extension. Without a leading slash the name
            // resolves relative to this class's package.
            headerStream = new DataInputStream(getClass().getResourceAsStream(this.headerFileName));
            entryCount = headerStream.readInt();
            entryNames = new String[entryCount];
            entrySizes = new int[entryCount];
            entryOffsets = new int[entryCount];
            entryExtensions = new byte[entryCount];
            for (int i = 0; i < entryCount; i++)
            {
                entryNames[i] = headerStream.readUTF();
                entrySizes[i] = headerStream.readInt();
                entryOffsets[i] = headerStream.readInt();
                entryExtensions[i] = headerStream.readByte();
            }
            headerStream.close();
        }
        catch (Exception ex)
        {
            // Failures are only logged; entryCount and the arrays keep whatever was set before the
            // failure.
            System.out.println(new StringBuffer("readPackageHeadFile err:").append(ex).append(",filename=").append(this.headerFileName).toString());
            try
            {
                headerStream.close();
            }
            catch (Exception closeEx){}
        }
    }
    
    private static int findEntry(String entryName)
    {
        try
        {
        	int i = 0;
            // Linear scan with exact, case-sensitive matching; the first match wins, so a later
            // duplicate name is never reached, and -1 means no match or no header loaded.
            while ((entryNames != null) && (i < entryNames.length))
            {
                if (entryNames[i].equals(entryName))
                {
                    return i;
                }
                i++;
            }
        }
        catch (Exception ex){}
        return -1;
    }

    private static Image loadImageFile(String imageName)
    {
        Image image = null;
        try
        {
            // The leading slash makes the name absolute, resolved from the resource root rather
            // than this class's package.
            image = Image.createImage(new StringBuffer("/").append(imageName).toString());
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("getImage err:").append(ex).append(" filename=").append(imageName).toString());
            image = null;
        }
        return image;
    }
    
    public final Image getImage(String imageFileName)
    {
        Image resultImage = null;
        // Only one leading separator is removed, so "/img/a.png" is looked up as "img/a.png"; an
        // empty name throws here, outside the try.
        if ((imageFileName.charAt(0) == '/') || (imageFileName.charAt(0) == '\\'))
        {
            imageFileName = imageFileName.substring(1);
        }
        try
        {
        	byte[] imageData;
            int entryIndex;
            if ((entryIndex = findEntry(imageFileName)) >= 0)
            {
                // Appending a byte writes its decimal value: package "res" with extension 3 opens
                // "res.3".
                InputStream inputStream = getClass().getResourceAsStream(new StringBuffer(String.valueOf(this.packageName)).append(".").append(entryExtensions[entryIndex]).toString());
                inputStream.skip(entryOffsets[entryIndex]);
                imageData = new byte[entrySizes[entryIndex]];
                inputStream.read(imageData, 0, imageData.length);
                inputStream.close();
                resultImage = Image.createImage(imageData, 0, imageData.length);
                return resultImage;
            }
            // Reached when the name is not in the table.
            resultImage = loadImageFile(imageFileName);
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("getImage err:").append(ex).append(" filename=").append(imageFileName).toString());
            resultImage = null;
        }
        return resultImage;
    }
    
    public final DataInputStream getDataInputStream(String streamName)
    {
        InputStream inputStream = null;
        if ((streamName.charAt(0) == '/') || (streamName.charAt(0) == '\\'))
        {
            streamName = streamName.substring(1);
        }
        int entryIndex = 10;
        try
        {
            if ((entryIndex = findEntry(streamName)) >= 0)
            {
                inputStream = getClass().getResourceAsStream(new StringBuffer(String.valueOf(this.packageName)).append(".").append(entryExtensions[entryIndex]).toString());
                inputStream.skip(entryOffsets[entryIndex]);
                // The stream is returned open and positioned at the entry start; it is not bounded
                // by the entry's size, so the caller must stop reading at the right point and
                // close it.
                return new DataInputStream(inputStream);
            }
            inputStream = getClass().getResourceAsStream(new StringBuffer("/").append(streamName).toString());
            return new DataInputStream(inputStream);
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("getDataInputStream err:").append(ex).append(" filename=").append(streamName).append(",sin=").append(entryIndex).toString());
        }
        return null;
    }
    
    public final Player createPlayer(String mediaFileName)
    {
        Player player = null;
        if ((mediaFileName.charAt(0) == '/') || (mediaFileName.charAt(0) == '\\'))
        {
            mediaFileName = mediaFileName.substring(1);
        }
        int entryIndex = findEntry(mediaFileName);
        try
        {
            if (entryIndex >= 0)
            {
                InputStream inputStream = getClass().getResourceAsStream(new StringBuffer(String.valueOf(this.packageName)).append(".").append(entryExtensions[entryIndex]).toString());
                
                inputStream.skip(entryOffsets[entryIndex]);
                byte[] mediaData = new byte[entrySizes[entryIndex]];
                inputStream.read(mediaData, 0, mediaData.length);
                inputStream.close();
                ByteArrayInputStream audioStream = new ByteArrayInputStream(mediaData);
                // Both branches treat the content as MIDI whatever the file name says; the player
                // is returned unrealized and not started.
                player = Manager.createPlayer(audioStream, "audio/midi");
            }
            else
            {
                player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer("/").append(mediaFileName).toString()), "audio/midi");
            }
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("getImage err:").append(ex).append(" filename=").append(mediaFileName).toString());
        }
        return player;
    }
}
