/*
 * Keeps the app-wide device list and group list as two ArrayAdapters of Device inside one eagerly
 * created singleton. init must run first, because every other method except findDeviceByUuid uses
 * the adapters without checking for null. Each mutation runs under the ReentrantLock lock. The
 * group methods also call MenuModel.notifyMdsChanged before refreshing the adapter, while
 * addDevice only refreshes. Devices are matched by equals through getPosition, or by the string
 * form of f().b() in the uuid lookups.
 */
package com.data.model;

import android.app.Application;
import android.widget.ArrayAdapter;

import com.core.model.menu.MenuModel;

import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.model.meta.Device;

public class DeviceListManager {

	private ArrayAdapter<Device> devicesAdapter; 
	private ArrayAdapter<Device> groupAdapter; 
	
	private static DeviceListManager INSTANCE = new DeviceListManager();
	
	private DeviceListManager(){};
	
	public static DeviceListManager getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Creating new adapters here discards their earlier contents, so calling init a second time
	 * empties both lists.
	 */
	public void init(Application app){
		lock.lock();
		try{
			devicesAdapter = new ArrayAdapter<Device>(app, android.R.layout.simple_list_item_1);
			groupAdapter = new ArrayAdapter<Device>(app, android.R.layout.simple_list_item_1);
		}finally{
			lock.unlock();
		}
	}
	
	/**
	 * An equal device already listed is replaced in place: if it sits at index 2, it is removed
	 * and the new instance is inserted back at 2. The order is kept and the newest object is the
	 * one stored. A device not yet listed is appended at the end.
	 */
	public synchronized void addGroupDevice(Device device){
	    lock.lock();
	    try{
    		int index = groupAdapter.getPosition(device);
    		if(index>=0){
    		    groupAdapter.remove(device);
    		    groupAdapter.insert(device, index);
            }else{
                groupAdapter.add(device);
            }
    		MenuModel.getInstance().notifyMdsChanged();
    		groupAdapter.notifyDataSetChanged();
		}finally{
	        lock.unlock();
		}
	}

	/**
	 * A device that is not listed leaves the list unchanged, but the menu and adapter are still
	 * notified.
	 */
	public synchronized void removeGroupDevice(Device device){
	    lock.lock();
	    try{
    		int index = groupAdapter.getPosition(device);
    		if(index>=0){
                groupAdapter.remove(device);
    		}
    		MenuModel.getInstance().notifyMdsChanged();
    		groupAdapter.notifyDataSetChanged();
	    }finally{
	        lock.unlock();
	    }
	}
	
	public synchronized void addDevice(Device device){
		lock.lock();
		try{
	        int index = devicesAdapter.getPosition(device);
	        if(index>=0){
	            devicesAdapter.remove(device);
	            devicesAdapter.insert(device, index);
			}else{
			    devicesAdapter.add(device);
	        }
	        devicesAdapter.notifyDataSetChanged();
		}finally{
		    lock.unlock();
		}
	}
	
	public void clearGroupDevices(){
	    lock.lock();
	    try{
    		groupAdapter.clear();
	    }finally{
	        lock.unlock();
	    }
	}

	public void clearDevices(){
	    lock.lock();
	    try{
    		devicesAdapter.clear();
	    }finally{
	        lock.unlock();
	    }
	}
	
	/**
	 * Removes only the first item whose f().b() string equals uuid and returns it, or returns null
	 * when nothing matches. Unlike findDeviceByUuid, it does not skip null items or null f()
	 * results, so it needs init to have run and every entry to be complete.
	 */
	public Device removeDeviceByUuid(String uuid){
	    lock.lock();
	    try{
    		Device deviceToRemove = null;
    		for(int i=0; i<devicesAdapter.getCount(); i++){
    			Device item = devicesAdapter.getItem(i);
    			String tmpUDID = item.f().b().toString();
    				if(tmpUDID!=null && tmpUDID.equals(uuid)){
    					deviceToRemove = item;
    					break;
    				}
    		}
    		
    		if(deviceToRemove!=null){
    			devicesAdapter.remove(deviceToRemove);
    		}
    		
    		return deviceToRemove;
	    }finally{
	        lock.unlock();
	    }
	}

	/**
	 * Field initializers run in the private constructor, so lock exists before INSTANCE is
	 * assigned. Because the lock is reentrant, a thread that already holds it can take it again.
	 */
	ReentrantLock lock = new ReentrantLock(); 
	
	/**
	 * Returns null when the list is uninitialised or empty, and skips null items and items whose
	 * f() is null. It returns the first item whose f().b() string equals uuid. A null uuid never
	 * matches.
	 */
	public Device findDeviceByUuid(String uuid){
	    lock.lock();
	    try{
    		if(devicesAdapter==null || devicesAdapter.getCount()==0)
    			return null;
    		
    		Device deviceToRemove = null;
    		for(int i=0; i<devicesAdapter.getCount(); i++){
    			Device item = devicesAdapter.getItem(i);
    			if(item==null || item.f() == null)
    				continue;
    			
    			String tmpUDID = item.f().b().toString();
    			if(tmpUDID!=null && uuid!=null){
    				if(tmpUDID.equals(uuid)){
    					deviceToRemove = item;
    					return deviceToRemove;
    				}
    			}
    		}
    		
    		return deviceToRemove;
	    }finally{
	        lock.unlock();
	    }	    
	}
}
