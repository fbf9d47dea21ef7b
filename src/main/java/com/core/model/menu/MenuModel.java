/*
 * Keeps one shared menu state for the selected device and reports changes to observers as
 * MenuEvent objects. setCurrentKey starts the flow: a new key marks loading, maps the device's
 * track source into supportState and then refreshes sources, while a repeated key only reports
 * that the same device is shown. Refreshing picks a source list (user, asset or a per-country
 * support string), turns open sources into menuItems and lets buildMenu send base items, those
 * items, the add-service entry and device input entries as one list. Each notification runs under
 * one ReentrantLock, with setChanged called before notifyObservers.
 */
package com.core.model.menu;

import android.content.Intent;
import android.content.res.Resources;

import com.data.db.SourceListCache;
import com.data.model.DeviceItem;
import com.data.model.DeviceProperty;
import com.data.model.ListGroup;
import com.data.model.PlayQueueMessage;
import com.app.data.source.CountryFeatures;
import com.app.data.source.SourceItem;
import com.app.data.source.SourceRepository;
import com.h.e.support.InputBits;
import com.h.e.support.SupportMask;
import com.h.e.support.SyncState;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.LocaleChecks;
import com.galsaza.utils.Logger2;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.mcu.loogwood.McuInfo;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantLock;

public class MenuModel extends Observable {
    /**
     * Key from the call before the latest setCurrentKey; it equals currentKey after the first call
     * and after a repeated key.
     */
    private String previousKey;
    private String currentKey;

    /**
     * The first key fills both fields and always counts as a change. Later calls compare with
     * equals: "A" then "A" clears loading and sends TYPE_UUID_SAME_DISPLAY, while "A" then "B"
     * sets loading, reads the new device and sends TYPE_UUID_CHANGED. A null first key leaves
     * currentKey null, so the next call takes the first-call path again; a null later key counts
     * as a change.
     */
    public void setCurrentKey(String key) {
        if (this.currentKey == null) {
            this.currentKey = this.previousKey = key;
            this.setLoading(true);
            this.updateDevice();
            this.onUuidChangedWrapper();
        } else {
            this.previousKey = this.currentKey;
            this.currentKey = key;
            if (this.previousKey.equals(key)) {
                this.setLoading(false);
                this.onUuidSame();
            } else {
                this.setLoading(true);
                this.updateDevice();
                this.onUuidChanged();
            }
        }

        // Runs on every path, so a changed key yields two TYPE_INTERNET_CHANGED events: one from
        // onUuidChanged and this one.
        this.notifyInternetChanged();
    }

    /**
     * True from the moment a new key arrives; in this class only a repeated key sets it back to
     * false.
     */
    private boolean loading;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Holds the input id of the current device's track source; updateDevice writes it with
     * setValue, which also marks it pending.
     */
    SyncState supportState = new SyncState();

    public SyncState getSupportState() {
        return this.supportState;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Each notify method has the same shape: take the lock, call setChanged
     * (Observable.notifyObservers sends nothing without it), send one event, then release the
     * lock.
     */
    public void notifyFragmentHide() {
        this.lock.lock();
        this.setChanged();
        this.notifyObservers(new MenuEvent(MenuEventType.TYPE_FRAGMENT_HIDE));
        this.lock.unlock();
    }

    public void notifyInternetChanged() {
        this.lock.lock();
        this.setChanged();
        this.notifyObservers(new MenuEvent(MenuEventType.TYPE_INTERNET_CHANGED));
        this.lock.unlock();
    }

    public void notifyMdsChanged() {
        this.lock.lock();
        this.setChanged();
        this.notifyObservers(new MenuEvent(MenuEventType.TYPE_MDS_CHANGED));
        this.lock.unlock();
    }

    public void notifyLocMusicBars() {
        this.lock.lock();
        this.setChanged();
        this.notifyObservers(new MenuEvent(MenuEventType.TYPE_LOC_MUSIC_BARS));
        this.lock.unlock();
    }

    /**
     * May send a TYPE_SUPPORT_MENU event through buildMenu; every path stops without one when
     * there is no current device.
     */
    public void refresh() {
        this.refreshSource();
    }

    /**
     * Sends the same list shape as buildMenu under TYPE_SUPPORT_PLM_CHANGED. It reuses the current
     * menuItems and addLabel without reloading sources or recomputing the label.
     */
    public void notifyPlmChanged() {
        this.lock.lock();
        this.setChanged();
        MenuEvent event = new MenuEvent(MenuEventType.TYPE_SUPPORT_PLM_CHANGED);
        // getBaseItems returns a new list on each call, so appending here never alters a list held
        // elsewhere.
        List items = this.getBaseItems();
        if (this.menuItems != null) {
            items.addAll(this.menuItems);
        }

        // addLabel stays null until buildMenu has run updateEditLabel once, so the add text is the
        // fallback.
        String label = this.addLabel;
        if (label == null) {
            label = WAApplication.instance.getResources().getString(R.string.add_music_service);
        }

        ListGroup itemMusic = new ListGroup(R.drawable.select_icon_menu_add_music_service, label, "add_musice_service");
        if (AppConfig.showAddMusicService) {
            items.add(itemMusic);
        }

        // getPlmItems returns null when AppConfig.hidePlmItems is set; otherwise it returns a
        // list, which is empty when there is no current device.
        List plmItems = this.getPlmItems();
        if (plmItems != null) {
            items.addAll(plmItems);
        }

        event.setPayload(items);
        this.notifyObservers(event);
        this.lock.unlock();
    }

    /**
     * Observers see TYPE_INTERNET_CHANGED, then any TYPE_SUPPORT_MENU from the refresh, then
     * TYPE_UUID_CHANGED, so the new menu is already out when the key change is announced.
     * buildMenu takes the same lock on its own during the refresh.
     */
    private void onUuidChanged() {
        this.notifyInternetChanged();
        this.refresh();
        this.lock.lock();
        this.setChanged();
        MenuEvent event = new MenuEvent(MenuEventType.TYPE_UUID_CHANGED);
        this.notifyObservers(event);
        this.lock.unlock();
    }

    /**
     * Used for the first key; it runs exactly the same steps as a key change.
     */
    private void onUuidChangedWrapper() {
        this.onUuidChanged();
    }

    private void onUuidSame() {
        this.lock.lock();
        this.setChanged();
        this.notifyObservers(new MenuEvent(MenuEventType.TYPE_UUID_SAME_DISPLAY));
        this.lock.unlock();
    }

    /**
     * Looks the device up by currentKey through UpnpDeviceManager and stores the id of its track
     * source. For example, "Bluetooth" becomes 2 and an unknown name stores -1. When no device
     * matches, supportState keeps its previous value.
     */
    private void updateDevice() {
        DeviceItem device = UpnpDeviceManager.getInstance().getDevice(this.currentKey);
        if (device != null) {
            String mode = device.deviceState.getTrackSource();
            this.supportState.setValue(InputBits.sourceNameToId(mode));
        }

    }

    /**
     * Sends the broadcast only when currentKey resolves to a device; the intent carries just its
     * action string.
     */
    public void sendPlaceholderBroadcast() {
        DeviceItem device = UpnpDeviceManager.getInstance().getDevice(this.currentKey);
        if (device != null) {
            Intent broadcast = new Intent("update load place holder");
            WAApplication.instance.sendBroadcast(broadcast);
        }

    }

    private MenuModel() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and JVM
     * class initialisation creates it once.
     */
    public static MenuModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static MenuModel INSTANCE = new MenuModel();
    }

    /**
     * Menu entries built from open sources plus the optional Amazon entry. refreshMenu clears and
     * refills it, and buildMenu and notifyPlmChanged place it after the base items.
     */
    private List<ListGroup> menuItems = new ArrayList<>();

    /**
     * Builds the device input entries that follow a separator, using
     * WAApplication.instance.currentDevice rather than the device looked up by currentKey. Entries
     * come in a fixed order: line-in, bluetooth, line-in 2, radio, USB, TF card, optical, RCA.
     * Every list built for a present device is saved with SourceListCache before it is returned.
     */
    public List<ListGroup> getPlmItems() {
        if (AppConfig.hidePlmItems) {
            return null;
        } else {
            List groups = new ArrayList<>();
            WAApplication application = WAApplication.instance;
            DeviceItem device = application.currentDevice;
            if (device == null) {
                return groups;
            } else {
                DeviceProperty property = device.status;
                int streams = property.streams;
                int plmSupport = property.plmSupport;
                int capability = property.capability;
                int external = device.status.external;
                Resources resources = application.getResources();
                // capability becomes deviceFlags and plmSupport becomes extraFlags, so
                // isExtraSupported(mask, n) is true only when capability bit 19 and plmSupport bit
                // n are both set. For example, plmSupport 6 with bit 19 set offers line-in (bit 1)
                // and bluetooth (bit 2).
                SupportMask mask = new SupportMask(capability, plmSupport, streams);
                ListGroup separator = new ListGroup(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
                separator.setType(ListGroup.GroupType.TYPE_SEPERATOR_GROUP);
                groups.add(separator);
                boolean keepSeparator = true;
                // Records whether any input entry was considered; the separator is dropped when
                // none was. USB support sets it even when no disk is connected and no USB entry is
                // added.
                boolean hasInput;
                // AppConfig.alwaysShowLineIn adds line-in even when the device does not report it.
                if (!InputBits.isExtraSupported(mask, 1) && !AppConfig.alwaysShowLineIn) {
                    hasInput = false;
                } else {
                    String lineInLabel = resources.getString(R.string.plm_support_switch_linein);
                    ListGroup lineInItem = new ListGroup(R.drawable.select_icon_menu_plm_interfb, lineInLabel, "plm_line-in");
                    lineInItem.setType(ListGroup.GroupType.TYPE_PLM_SWITCHMODE_GROUP);
                    groups.add(lineInItem);
                    hasInput = true;
                }

                ListGroup item;
                if (InputBits.isExtraSupported(mask, 2)) {
                    String btLabel = resources.getString(R.string.plm_support_bt);
                    item = new ListGroup(R.drawable.select_icon_menu_plm_bt, btLabel, "plm_bluetooth");
                    item.setType(ListGroup.GroupType.TYPE_PLM_SWITCHMODE_GROUP);
                    // With hideBluetooth the entry is built but is neither added nor counted in
                    // hasInput.
                    if (!AppConfig.hideBluetooth) {
                        groups.add(item);
                        hasInput = true;
                    }
                }

                String label;
                if (InputBits.isExtraSupported(mask, 8)) {
                    label = resources.getString(R.string.plm_support_switch_linein2);
                    item = new ListGroup(R.drawable.select_icon_menu_plm_linein2, label, "plm_line-in2");
                    item.setType(ListGroup.GroupType.TYPE_PLM_SWITCHMODE_GROUP);
                    groups.add(item);
                    hasInput = true;
                }

                if (InputBits.isExtraSupported(mask, 7)) {
                    label = resources.getString(R.string.plm_support_radio);
                    item = new ListGroup(R.drawable.select_icon_menu_plm_radio, label, "plm_radio");
                    item.setType(ListGroup.GroupType.TYPE_PLM_SWITCHMODE_GROUP);
                    groups.add(item);
                    hasInput = true;
                }

                if (InputBits.isExtraSupported(mask, 3)) {
                    label = resources.getString(R.string.plm_support_ext_usb);
                    item = new ListGroup(R.drawable.select_icon_menu_plm_usb, label, "plm_udisk");
                    item.setType(ListGroup.GroupType.TYPE_PLM_SWITCHMODE_GROUP);
                    // The USB entry appears only while a disk is connected.
                    if (device.usbDiskConnected) {
                        groups.add(item);
                    }

                    hasInput = true;
                }

                // The TF card entry depends only on device.tfCardInserted, not on the support mask.
                if (device.tfCardInserted) {
                    label = resources.getString(R.string.plm_support_ext_tfcard);
                    item = new ListGroup(R.drawable.select_icon_menu_plm_tf, label, "plm_tfcard");
                    item.setType(ListGroup.GroupType.TYPE_PLM_SWITCHMODE_GROUP);
                    groups.add(item);
                    hasInput = true;
                }

                if (InputBits.isExtraSupported(mask, 4)) {
                    label = resources.getString(R.string.plm_support_optical);
                    ListGroup opticalItem = new ListGroup(R.drawable.select_icon_menu_plm_interfa, label, "plm_optical");
                    opticalItem.setType(ListGroup.GroupType.TYPE_PLM_SWITCHMODE_GROUP);
                    groups.add(opticalItem);
                    hasInput = true;
                }

                if (InputBits.isExtraSupported(mask, 5)) {
                    label = resources.getString(R.string.plm_support_rca);
                    ListGroup rcaItem = new ListGroup(R.drawable.select_icon_menu_plm_rca, label, "plm_rca");
                    rcaItem.setType(ListGroup.GroupType.TYPE_PLM_SWITCHMODE_GROUP);
                    groups.add(rcaItem);
                    hasInput = true;
                }

                // Without light control, both branches end alike and drop the separator exactly
                // when hasInput is false. With light control, the light entry is appended and the
                // separator is kept. Example: external 1, no light control and no inputs gives an
                // empty list.
                if (external == 0 && !AppConfig.supportLightCtrl) {
                    if (!hasInput) {
                        groups.remove(separator);
                    }

                    SourceListCache.save(WAApplication.instance, groups);
                    return groups;
                } else {
                    if (AppConfig.supportLightCtrl) {
                        label = resources.getString(R.string.light_ctrl);
                        ListGroup lightItem = new ListGroup(R.drawable.select_icon_menu_lightctrl, label, "light_ctrl");
                        lightItem.setType(ListGroup.GroupType.TYPE_CONTENT_GROUP);
                        groups.add(lightItem);
                    } else {
                        keepSeparator = hasInput;
                    }

                    if (!keepSeparator) {
                        groups.remove(separator);
                    }

                    SourceListCache.save(WAApplication.instance, groups);
                    return groups;
                }
            }
        }
    }

    /**
     * Search and favourite depend on AppConfig flags while My Music is always present, so the list
     * holds one to three entries.
     */
    public List<ListGroup> getBaseItems() {
        List items = new ArrayList<>();
        Resources resources = WAApplication.instance.getResources();
        String searchTitle = resources.getString(R.string.title_search);
        String favouriteTitle = resources.getString(R.string.title_favourite);
        String myMusicTitle = resources.getString(R.string.title_mymusic);
        String shopTitle = resources.getString(R.string.title_hymshop);
        String hymMusicTitle = resources.getString(R.string.title_hymmusic);
        ListGroup item;
        if (!AppConfig.hideSearch) {
            item = new ListGroup(R.drawable.select_icon_menu_search, searchTitle, "search");
            items.add(item);
        }

        if (!AppConfig.hideFavorite) {
            item = new ListGroup(R.drawable.select_icon_menu_favorite, favouriteTitle, "favorite");
            items.add(item);
        }

        item = new ListGroup(R.drawable.select_icon_menu_mymusic, myMusicTitle, "music");
        items.add(item);
        if (WAApplication.instance.currentDevice == null) {
            return items;
        } else {
            return items;
        }
    }

    /**
     * Chooses where sources come from. Without a user source list, AppConfig.useAssetSources picks
     * the asset list; otherwise the per-country support string is used. With a user list, nothing
     * happens when there is no current device; otherwise preferUserSources wins over
     * preferAssetSources, and the filtered user list is the fallback.
     */
    private void refreshSource() {
        List<SourceItem> items;
        if (!WAApplication.instance.sourceRepository.hasUserSource()) {
            if (AppConfig.useAssetSources) {
                this.reloadFromCache();
            } else {
                this.loadSupportList();
            }
        } else {
            if (WAApplication.instance.currentDevice == null) {
                return;
            }

            if (AppConfig.preferUserSources) {
                items = WAApplication.instance.sourceRepository.loadUserSources();
            } else if (AppConfig.preferAssetSources) {
                items = WAApplication.instance.sourceRepository.loadAssetSources();
            } else {
                items = WAApplication.instance.sourceRepository.loadUserSourcesFiltered();
            }

            this.refreshMenu(items);
        }
    }

    /**
     * Builds sources from a comma-separated support string in which position i becomes the source
     * with SlotIndex i's key, and "1" means open.
     */
    private void loadSupportList() {
        String support;
        if (LocaleChecks.isChineseMainland()) {
            support = CountryFeatures.getInstance().getFeatures(CountryFeatures.Country.Country_cn);
        } else {
            support = CountryFeatures.getInstance().getFeatures(CountryFeatures.Country.Country_other);
        }

        if (AppConfig.useFixedSourceList) {
            support = "0,1,1,0,1,0,1,0,0,1,0,0";
        }

        // Runs after the fixed-list step, so useCustomSources overrides useFixedSourceList.
        if (AppConfig.useCustomSources) {
            support = this.getSourceCode();
        }

        // count equals the number of parts, so parseSupport stays within the array. The fixed
        // string gives 12 items and opens keys 21, 16, 17, 22 and 18 at positions 1, 2, 4, 6 and
        // 9.
        String[] parts = support.split(",");
        int count = parts.length;
        List<SourceItem> sources = this.parseSupport(support, count);
        // Custom lists skip the device filter and are used as parsed.
        if (!AppConfig.useCustomSources) {
            sources = SourceRepository.filterForDevice(sources);
        }

        this.refreshMenu(sources);
    }

    // Returns the visible sources, with user entries replacing those of the same key.
    private List<SourceItem> loadVisibleSources() {
        // Custom mode starts from the filtered user list instead of the asset list.
        List<SourceItem> sources = WAApplication.instance.sourceRepository.loadAssetSources();
        if (AppConfig.useCustomSources) {
            sources = WAApplication.instance.sourceRepository.loadUserSourcesFiltered();
        }

        if (sources != null && sources.size() != 0) {
            if (WAApplication.instance.sourceRepository.hasUserSource()) {
                int size = sources.size();
                List<SourceItem> userSources = WAApplication.instance.sourceRepository.loadUserSourcesFiltered();
                if (userSources != null) {
                    int userCount = userSources.size();
                    for (int i = 0; i < userCount; i++) {
                        SourceItem userSource = userSources.get(i);
                        // Each user source replaces only the first entry with the same numeric
                        // key; user sources with no matching key are not added.
                        for (int j = 0; j < size; j++) {
                            SourceItem source = sources.get(j);
                            if (userSource.key == source.key) {
                                sources.set(j, userSource);
                                break;
                            }
                        }
                    }
                }
            }

            // Walks backwards so that removing an entry does not shift the indices still to be
            // checked.
            for (int i = sources.size() - 1; i >= 0; i--) {
                if (!sources.get(i).visible) {
                    sources.remove(i);
                }
            }

            return sources;
        }

        return null;
    }

    // Shows "edit" when every visible source is open, otherwise "add".
    private void updateEditLabel() {
        List<SourceItem> sources = this.loadVisibleSources();
        // A missing or empty visible list also falls through to the add label.
        if (sources != null && !sources.isEmpty()) {
            boolean allOpen = true;
            for (int i = 0; i < sources.size(); i++) {
                if (!sources.get(i).open) {
                    allOpen = false;
                    break;
                }
            }

            if (allOpen) {
                this.addLabel = WAApplication.instance.getResources().getString(R.string.edit_music_service);
            } else {
                this.addLabel = WAApplication.instance.getResources().getString(R.string.add_music_service);
            }
            return;
        }

        this.addLabel = WAApplication.instance.getResources().getString(R.string.add_music_service);
    }

    /**
     * With no current device it returns at once, leaving menuItems and observers untouched.
     * Otherwise it clears menuItems, saves the given sources, adds an entry for each open source
     * that buildItem maps, appends Amazon when the device reports an Alexa version and
     * AppConfig.showAmazon is set, and then sends the menu.
     */
    private void refreshMenu(List<SourceItem> sources) {
        DeviceItem device = WAApplication.instance.currentDevice;
        Logger2.logInfo("MENU-UI", "getMenusSlideList currentDevice: " + device);
        if (device == null) {
            return;
        }

        if (this.menuItems != null) {
            this.menuItems.clear();
        }

        int idx;
        if (sources != null) {
            // A null source list skips saving but still produces a menu, holding the Amazon entry
            // if it applies.
            WAApplication.instance.sourceRepository.saveToFile(sources);

            ListGroup item;
            for (idx = 0; idx < sources.size(); ++idx) {
                SourceItem src = sources.get(idx);
                if (src.open) {
                    item = this.buildItem(src);
                    if (item != null) {
                        this.menuItems.add(item);
                    }
                }
            }
        }

        if (!StringUtils.isEmpty(device.status.alexaVersion) && AppConfig.showAmazon) {
            String amazonTitle = WAApplication.instance.getResources().getString(R.string.amazon);
            ListGroup amazonItem = new ListGroup(R.drawable.select_icon_menu_amazon, amazonTitle, "Amazon");
            this.menuItems.add(amazonItem);
        }

        this.buildMenu();
    }

    /**
     * Loads the asset source list, saves it with saveToFile and builds the menu from it.
     */
    private void reloadFromCache() {
        List<SourceItem> sources = WAApplication.instance.sourceRepository.loadAssetSources();
        WAApplication.instance.sourceRepository.saveToFile(sources);
        this.refreshMenu(sources);
    }

    /**
     * updateEditLabel runs first so that addLabel matches the current sources before the
     * add-service entry is built. The payload order is base items, menuItems, the add-service
     * entry when enabled, then device input entries.
     */
    private void buildMenu() {
        this.lock.lock();
        this.setChanged();
        this.updateEditLabel();
        MenuEvent event = new MenuEvent(MenuEventType.TYPE_SUPPORT_MENU);
        List<ListGroup> baseItems = this.getBaseItems();

        if (this.menuItems != null) {
            baseItems.addAll(this.menuItems);
        }

        String label = this.addLabel;
        if (label == null) {
            label = WAApplication.instance.getResources().getString(R.string.add_music_service);
        }

        ListGroup listGroup = new ListGroup(R.drawable.select_icon_menu_add_music_service, label, "add_musice_service");
        if (AppConfig.showAddMusicService) {
            baseItems.add(listGroup);
        }

        List<ListGroup> plmItems = this.getPlmItems();
        if (plmItems != null) {
            baseItems.addAll(plmItems);
        }

        event.setPayload(baseItems);
        this.notifyObservers(event);
        this.lock.unlock();
    }

    /**
     * Shared by every notify method and by buildMenu, so events from this model go out one at a
     * time; because it is reentrant, a thread that already holds it can take it again.
     */
    private ReentrantLock lock = new ReentrantLock();

    // No source produces a menu item.
    private ListGroup buildItem(SourceItem source) {
        WAApplication.instance.getResources();
        return null;
    }

    /**
     * Text for the add-service entry; only updateEditLabel writes it.
     */
    private String addLabel;

    /**
     * Turns each comma-separated part into a SourceItem: "1" makes it open and visible, anything
     * else makes it closed and hidden, and the position picks the key from SlotIndex. For "1,0"
     * that gives key 10 open and key 21 hidden. Positions past 14 keep SourceItem's default key,
     * and count must not exceed the number of parts.
     */
    private List<SourceItem> parseSupport(String support, int count) {
        String[] parts = support.split(",");
        List items = new ArrayList<>();

        for (int index = 0; index < count; ++index) {
            SourceItem item = new SourceItem();
            if (parts[index].equals("1")) {
                item.open = true;
                item.visible = true;
            } else {
                item.open = false;
                item.visible = false;
            }

            if (index == SlotIndex.SLOT_0) {
                item.key = 10;
            } else if (index == SlotIndex.SLOT_1) {
                item.key = 21;
            } else if (index == SlotIndex.SLOT_2) {
                item.key = 16;
            } else if (index == SlotIndex.SLOT_3) {
                item.key = 11;
            } else if (index == SlotIndex.SLOT_4) {
                item.key = 17;
            } else if (index == SlotIndex.SLOT_5) {
                item.key = 15;
            } else if (index == SlotIndex.SLOT_6) {
                item.key = 22;
            } else if (index == SlotIndex.SLOT_7) {
                item.key = 14;
            } else if (index == SlotIndex.SLOT_8) {
                item.key = 3;
            } else if (index == SlotIndex.SLOT_9) {
                item.key = 18;
            } else if (index == SlotIndex.SLOT_10) {
                item.key = 101;
            } else if (index == SlotIndex.SLOT_11) {
                item.key = 23;
            } else if (index == SlotIndex.SLOT_12) {
                item.key = 27;
            } else if (index == SlotIndex.SLOT_13) {
                item.key = 29;
            } else if (index == SlotIndex.SLOT_14) {
                item.key = 28;
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Forwards the MCU info as the payload of a TYPE_LOOGWOOD_MCU event.
     */
    public void notifyMcuInfo(McuInfo info) {
        this.lock.lock();
        this.setChanged();
        MenuEvent event = new MenuEvent(MenuEventType.TYPE_LOOGWOOD_MCU);
        event.setPayload(info);
        this.notifyObservers(event);
        this.lock.unlock();
    }

    public void notifyPlayQueue(PlayQueueMessage message) {
        this.lock.lock();
        this.setChanged();
        MenuEvent event = new MenuEvent(MenuEventType.TYPE_PLAYQUEUE_CHANGED);
        event.setPayload(message);
        this.notifyObservers(event);
        this.lock.unlock();
    }

    public void notifyCtTmptyChanged(boolean flag) {
        this.lock.lock();
        this.setChanged();
        MenuEvent event = new MenuEvent(MenuEventType.TYPE_CT_TMPTY_CHANGED);
        // The boolean is boxed into a Boolean payload.
        event.setPayload(flag);
        this.notifyObservers(event);
        this.lock.unlock();
    }

    /**
     * Support string used when AppConfig.useCustomSources is set; it returns null here.
     */
    public String getSourceCode() {
        return null;
    }

    /**
     * Positions in the support string that parseSupport maps to source keys.
     */
    private static class SlotIndex {
        public static final int SLOT_0 = 0;
        public static final int SLOT_1 = 1;
        public static final int SLOT_2 = 2;
        public static final int SLOT_3 = 3;
        public static final int SLOT_4 = 4;
        public static final int SLOT_5 = 5;
        public static final int SLOT_6 = 6;
        public static final int SLOT_7 = 7;
        public static final int SLOT_8 = 8;
        public static final int SLOT_9 = 9;
        public static final int SLOT_10 = 10;
        public static final int SLOT_11 = 11;
        public static final int SLOT_12 = 12;
        public static final int SLOT_13 = 13;
        public static final int SLOT_14 = 14;
    }
}
