/*
 * Loads audio source lists either from an XML asset or from a per-user XML file in app storage,
 * and writes the user's list back in the same XML shape. Each loader reads item elements whose
 * visible attribute and key and open children fill a SourceItem. The asset loader and the filtered
 * user loader then pass the list through selectByKeys and filterForDevice, which change flags on
 * the items themselves and return only visible ones. saveToFile writes what the user loaders read,
 * so the tag and attribute names must stay in step across these methods. Any parse or IO failure
 * makes a loader return null.
 */
package com.app.data.source;

import android.util.Xml;

import com.app.data.AppStatus;
import com.data.model.FlagParser;
import com.galsaza.app.WAApplication;

import config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SourceRepository {

    private static SourceRepository instance = null;

    private String allSourceFileName = "all_source.xml";
    /**
     * This path is built when the singleton is constructed, so WAApplication.instance must already
     * exist before the first getInstance call.
     */
    private String userSourceFilePath = WAApplication.instance.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "user_source.xml";


    private SourceRepository() {
        super();
    }

    /**
     * Sets visible to select on each item whose key appears in the comma-separated keys, then
     * returns a new list holding every item that is visible afterwards, matched or not. The items
     * are changed in place and null entries are skipped; null or empty keys change nothing, so the
     * call only filters by visibility. Example: with select false, keys "21", and items keyed 21,
     * 5 and 7, where 7 is already invisible, the result is [5], and item 21 also stays invisible
     * in the caller's list.
     */
    public static List<SourceItem> selectByKeys(boolean select, String keys, List<SourceItem> items) {
        List<SourceItem> selectedSources = new ArrayList<SourceItem>();
        if (items == null) {
            return selectedSources;
        }

        String[] keyArray = null;
        if (keys != null && keys.length() > 0) {
            keyArray = keys.split(",");
        }
        for (int i = 0, size = items.size(); i < size; i++) {
            SourceItem item = items.get(i);
            if (item != null) {
                int keyArrayLength = (keyArray != null ? keyArray.length : 0);
                for (int keyIndex = 0; keyIndex < keyArrayLength; keyIndex++) {
                    // Each part must be a plain integer; a part such as " 2", or an empty part
                    // from "1,,2", throws NumberFormatException.
                    int currentKey = Integer.parseInt(keyArray[keyIndex]);
                    if (item.key == currentKey) {
                        item.visible = select;
                        break;
                    }
                }
                if (item.visible) {
                    selectedSources.add(item);
                }
            }
        }
        return selectedSources;
    }

    /**
     * The copy holds the same SourceItem objects, so hiding keys 21, 29 and 10 also clears visible
     * on the caller's items. Each selectByKeys pass returns only the visible items, so the list
     * shrinks step by step.
     */
    public static List<SourceItem> filterForDevice(List<SourceItem> items) {
        List<SourceItem> allSource = new ArrayList<SourceItem>();
        allSource.addAll(items);
        allSource = SourceRepository.selectByKeys(false, "21", allSource);
        allSource = SourceRepository.selectByKeys(false, "29", allSource);
        List<SourceItem> s2 = new ArrayList<SourceItem>();
        s2.addAll(allSource);
        passThrough(allSource, s2);
        // Both flags may apply; openAllSources runs second, so it wins and every remaining item
        // ends up open.
        if (AppConfig.closeSourcesOnFirstStart && AppStatus.isFirstStart()) {
            setAllOpen(false, allSource);
        }
        if (AppConfig.openAllSources) {
            setAllOpen(true, allSource);
        }

        // Key 10 is hidden last, after the open flags are set, so an item with that key is never
        // returned from here.
        return SourceRepository.selectByKeys(false, "10", allSource);
    }

    /**
     * Created on the first call and reused after that.
     */
    public static SourceRepository getInstance() {
        if (instance == null) {
            instance = new SourceRepository();
        }
        return instance;
    }

    /**
     * @return 返回用户可见的音频源列表
     */
    public List<SourceItem> loadAssetSources() {

        // Reads all_source.xml from the app assets. A missing visible attribute, or key or open
        // text that is not a number, throws, and the catch below then returns null instead of a
        // list.
        InputStream is = null;

        try {
            is = WAApplication.instance.getResources().getAssets().open(allSourceFileName);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(is, "utf-8");

            List<SourceItem> items = null;
            SourceItem item = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The parser reports START_DOCUMENT first, so the list exists before any
                        // item closes.
                        items = new ArrayList<SourceItem>();
                        break;
                    case XmlPullParser.START_TAG:
                        String startingTag = xpp.getName();
                        if (startingTag.equalsIgnoreCase("root")) {
                        } else if (startingTag.equalsIgnoreCase("item")) {
                            item = new SourceItem();

                            // Only 1 means visible; any other number, such as 0 or 2, leaves the
                            // item hidden.
                            int visible = new Integer(xpp.getAttributeValue(null, "visible"));
                            if (visible == 1) {
                                item.visible = true;
                            } else {
                                item.visible = false;
                            }
                        } else if (item != null) {
                            // Child tags count only while an item is open; key and open fill it,
                            // and any other child tag is skipped.
                            if (startingTag.equalsIgnoreCase("key")) {
                                item.key = new Integer(xpp.nextText());
                            } else if (startingTag.equalsIgnoreCase("open")) {
                                int open = new Integer(xpp.nextText());
                                if (open == 1) {
                                    item.open = true;
                                } else {
                                    item.open = false;
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        String endTag = xpp.getName();
                        if (endTag.equalsIgnoreCase("item")) {
                            if (item != null) {
                                items.add(item);
                                // Under hideInvisibleSources, a hidden item is added and then
                                // removed at once. The removal matches by identity because
                                // SourceItem does not override equals.
                                if (AppConfig.hideInvisibleSources) {
                                    if (!item.visible) {
                                        items.remove(item);
                                    }
                                }
                                item = null;
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }
            is.close();
            // Key 10 is hidden and every invisible item is dropped before either early return, so
            // each branch below returns only visible items.
            items = SourceRepository.selectByKeys(false, "10", items);

            // Either flag returns before filterForDevice, so keys 21 and 29 are not hidden and the
            // first-start and open-all settings are not applied.
            if (AppConfig.hideInvisibleSources) return items;


            if (AppConfig.skipSourceFiltering) return items;

            return filterForDevice(items);
        } catch (Exception ex) {
            // Closes the stream on the failure path too; on success it was already closed above.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 读取上一次用户设置的音频源列表
     *
     * @return 返回可能有用的音频源列表
     */
    public List<SourceItem> loadUserSources() {
        // Creates an empty user file when none exists, then parses it like the asset loader.
        // Invisible items are kept and no keys are hidden; only the device's open states are
        // merged in afterwards.
        File file = new File(userSourceFilePath);
        InputStream is = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            is = new FileInputStream(userSourceFilePath);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(is, "utf-8");

            List<SourceItem> items = null;
            SourceItem item = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        items = new ArrayList<SourceItem>();
                        break;
                    case XmlPullParser.START_TAG:
                        String startingTag = xpp.getName();
                        if (startingTag.equalsIgnoreCase("root")) {
                        } else if (startingTag.equalsIgnoreCase("item")) {
                            item = new SourceItem();

                            int visible = new Integer(xpp.getAttributeValue(null, "visible"));
                            if (visible == 1) {
                                item.visible = true;
                            } else {
                                item.visible = false;
                            }
                        } else if (item != null) {
                            if (startingTag.equalsIgnoreCase("key")) {
                                item.key = new Integer(xpp.nextText());
                            } else if (startingTag.equalsIgnoreCase("open")) {
                                int open = new Integer(xpp.nextText());
                                if (open == 1) {
                                    item.open = true;
                                } else {
                                    item.open = false;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = xpp.getName();
                        if (endTag.equalsIgnoreCase("item")) {
                            if (item != null) {
                                items.add(item);

                                item = null;
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }
            is.close();

            // Open flags from the file are replaced by the current device's streamsAllBinary for the
            // keys it lists. Other items keep the value from the file.
            items = applyOpenStates(items);
            return items;
        } catch (Exception ex) {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Sets open on each item in place and leaves a null or empty list alone; a null element throws
     * NullPointerException.
     */
    public static void setAllOpen(boolean isOpen, List<SourceItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).open = isOpen;
        }
    }

    /**
     * Returns the first list itself.
     */
    public static List<SourceItem> passThrough(List<SourceItem> s1, List<SourceItem> s2) {
        return s1;
    }

    public boolean hasUserSource() {
        // True only when the user file exists and its filtered list has at least one item. A file
        // that fails to parse counts as having no user source, because the filtered loader then
        // returns null. The file is parsed again on every call.
        File file = new File(userSourceFilePath);
        boolean exist = false;
        if (file.exists())//先要保证有本地缓存的数据，然后过滤掉设备不支持的源还有本地数据
        {
            List<SourceItem> items = loadUserSourcesFiltered();
            if (items != null && (items.isEmpty() == false)) {
                exist = true;
            }
        }
        return exist;
    }

    /**
     * 读取上一次用户设置的音频源列表，同时根据配置过滤函数，得到刪除不支持得源之后的列表
     *
     * @return 返回可能有用的音频源列表
     */
    public List<SourceItem> loadUserSourcesFiltered() {
        // Parses the user file like loadUserSources but does not apply the device open states. It
        // then hides key 10 and runs filterForDevice unless skipSourceFiltering is set.
        // hideInvisibleSources causes no early return here, though selectByKeys already drops
        // invisible items.
        File file = new File(userSourceFilePath);
        InputStream is = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            is = new FileInputStream(userSourceFilePath);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(is, "utf-8");

            List<SourceItem> items = null;
            SourceItem item = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        items = new ArrayList<SourceItem>();
                        break;
                    case XmlPullParser.START_TAG:
                        String startingTag = xpp.getName();
                        if (startingTag.equalsIgnoreCase("item")) {
                            item = new SourceItem();

                            int visible = new Integer(xpp.getAttributeValue(null, "visible"));
                            if (visible == 1) {
                                item.visible = true;
                            } else {
                                item.visible = false;
                            }
                        } else if (item != null) {
                            if (startingTag.equalsIgnoreCase("key")) {
                                item.key = new Integer(xpp.nextText());
                            } else if (startingTag.equalsIgnoreCase("open")) {
                                int open = new Integer(xpp.nextText());
                                if (open == 1) {
                                    item.open = true;
                                } else {
                                    item.open = false;
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        String endTag = xpp.getName();
                        if (endTag.equalsIgnoreCase("item")) {
                            if (item != null) {
                                items.add(item);

                                item = null;
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }
            is.close();

            items = SourceRepository.selectByKeys(false, "10", items);

            if (AppConfig.skipSourceFiltering) return items;
            return filterForDevice(items);
        } catch (Exception ex) {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Writes each item as an item element with a visible attribute of 1 or 0 and key and open
     * children, which is the layout the loaders parse back; the loaders ignore the empty enable
     * element. The method is synchronized on the repository, so two saves never interleave, and
     * FileOutputStream replaces the previous content.
     */
    public synchronized void saveToFile(List<SourceItem> items) {
        File file = new File(userSourceFilePath);
        OutputStream os = null;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            os = new FileOutputStream(userSourceFilePath);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(os, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "root");
            for (SourceItem item : items) {
                serializer.startTag(null, "item");
                String visible = item.visible ? "1" : "0";
                serializer.attribute(null, "visible", visible);

                serializer.startTag(null, "key");
                serializer.text(item.key + "");
                serializer.endTag(null, "key");

                String open = item.open ? "1" : "0";
                serializer.startTag(null, "open");
                serializer.text(open);
                serializer.endTag(null, "open");

                serializer.startTag(null, "enable");
                serializer.endTag(null, "enable");

                serializer.endTag(null, "item");
            }

            serializer.endTag(null, "root");
            serializer.endDocument();
            os.flush();
            os.close();
        } catch (Exception e) {
            // On any failure, such as a null list or item, the stream is closed and the file is
            // marked for deletion at normal VM exit.
            e.printStackTrace();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeEx) {
                    closeEx.printStackTrace();
                }
            }
            file.deleteOnExit();
        }
    }

    /**
     * Changes the given items in place and returns the same list. It needs a current device,
     * because the map from its streamsAllBinary is looked up by each item key.
     */
    private List<SourceItem> applyOpenStates(List<SourceItem> items) {
        // With no current device or status, this line throws NullPointerException, and
        // loadUserSources then returns null.
        String hiddenSources = WAApplication.instance.currentDevice.status.streamsAllBinary;
        HashMap<Integer, Boolean> hiddenSourceFlags = FlagParser.parseFlags(hiddenSources);
        for (int i = 0, size = items.size(); i < size; i++) {
            SourceItem item = items.get(i);
            if (hiddenSourceFlags.containsKey(item.key)) {
                boolean hiddenFlag = hiddenSourceFlags.get(item.key);
                item.open = hiddenFlag;
            }
        }
        return items;
    }
}
