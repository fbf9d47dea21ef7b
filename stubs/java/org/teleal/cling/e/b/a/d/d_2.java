/*
 * Stands in for the missing UPnP library type d_2: reads the first item of DIDL-Lite track
 * metadata into an AlbumInfo.
 */
package org.teleal.cling.e.b.a.d;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import com.data.model.AlbumInfo;

import org.teleal.cling.c.c_2;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class d_2 {

    /**
     * Title, creator, artist, album, album art URI, play URI and duration (ms, from the res
     * element's "H:MM:SS" duration) of the first item. Text that is not DIDL-Lite throws.
     */
    public static AlbumInfo a(String didl) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node item = factory.newDocumentBuilder().parse(new InputSource(new StringReader(didl)))
                .getElementsByTagNameNS("*", "item").item(0);
        if (item == null) {
            throw new Exception("No item in the metadata");
        }
        AlbumInfo info = new AlbumInfo();
        for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            String text = n.getTextContent().trim();
            switch (n.getLocalName()) {
                case "title":
                    info.title = text;
                    break;
                case "creator":
                    info.creator = text;
                    break;
                case "artist":
                    info.artist = text;
                    break;
                case "album":
                    info.album = text;
                    break;
                case "albumArtURI":
                    info.albumArtUri = text;
                    break;
                case "res":
                    info.playUri = text;
                    String duration = ((Element) n).getAttribute("duration");
                    if (!duration.isEmpty()) info.duration = c_2.b(duration) * 1000;
                    break;
                default:
                    break;
            }
        }
        return info;
    }
}
