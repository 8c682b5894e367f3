/*
 * Lists bonded and discovered Bluetooth devices that pass an address-prefix filter, and connects
 * to the one the user picks. MyReceiver, built with this activity as its IReceiverListener, is
 * registered for device-found, discovery-finished and adapter-state broadcasts. The list is
 * rebuilt from bonded devices on create, on resume, on ConnectOn and on a new search. Choosing a
 * device runs onLinkBt, which drives blueToothLink; connect(true) then saves that device as the
 * last link and opens ModeActivity. When the last linked device is still bonded, a one-time prompt
 * offers to reconnect to it.
 */
package com.briribex.yystar.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briribex.yystar.R;
import com.briribex.yystar.adapter.DeviceListAdapter;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.base.BaseActivity;
import com.briribex.yystar.base.BluetoothUtils;
import com.briribex.yystar.impl.IAdapterListener;
import com.briribex.yystar.impl.IReceiverListener;
import com.briribex.yystar.server.MyReceiver;
import com.briribex.yystar.struts.ItemDevice;
import com.briribex.yystar.widget.TListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DevicesActivity extends BaseActivity implements IReceiverListener,IAdapterListener,View.OnClickListener{
	private TListView vListView;
	private Button vBtnSearch;
	private DeviceListAdapter deviceAdapter;
	private List<ItemDevice> deviceList=new ArrayList<ItemDevice>();
	private BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
	private MyReceiver mReceiver;
	/**
	 * Controls the one-time reconnect prompt; it is cleared by the first bonded-device pass that
	 * finds at least one bonded device.
	 */
	private boolean		IsCreate=false;
	/**
	 * Device being connected, kept until connect(true) saves it as the last link.
	 */
	private ItemDevice 	curLinkDevice;

	/**
	 * Set by the first back press and cleared 2 s later by exitHandler; a second press while it is
	 * set exits.
	 */
	private boolean			bIsKeyDownExit=false;
	private long 			lSpanTime=2000;		//等待2s
	private Handler exitHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        bIsKeyDownExit=false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.layoutId=R.layout.activity_devices;

		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		// Defaults to true; LanguageActivity passes false so the reconnect prompt is skipped.
		IsCreate=intent.getBooleanExtra(AppConfig.KEY_SHOW_MYDEVICE, true);
		mReceiver = new MyReceiver(this);
		
		deviceList.clear();
		deviceAdapter=new DeviceListAdapter(this,deviceList,this);
		vListView=(TListView)findViewById(R.id.list);
		vListView.setAdapter(deviceAdapter);
		// One receiver is registered under three filters; the single unregisterReceiver in
		// onDestroy removes all of them.
		IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, discoveryFilter);
		IntentFilter foundFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, foundFilter);
		IntentFilter changeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, changeFilter);

		// Fills the list at once. onResume refills it, and IsCreate, already cleared here when
		// bonded devices exist, prevents a second prompt.
		onGetBondDevices();
		vListView.setOnRefreshListener(new TListView.OnRefreshListener() {
			
			@Override
			public void onSizeChanged() {
				
			}
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh toggles the scan; unlike the search button, it does not re-add
				// bonded devices before a new scan.
				if (mBTAdapter.isDiscovering()) {
					mBTAdapter.cancelDiscovery();
					vListView.onRefreshComplete(0);
				} else {
					deviceList.clear();
					deviceAdapter.notifyDataSetChanged();
					mBTAdapter.startDiscovery();	
				}	
			}
			
			@Override
			public void onFinishInflate() {
				
			}
			
			@Override
			public void onBlankSingleClick() {
				
			}
			
			@Override
			public void onBlankDoubleClick() {
				
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();

		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		
		deviceList.clear();
		deviceAdapter.notifyDataSetChanged();
		onGetBondDevices();
		
		// Cancelled first so that the scan starts anew over the freshly rebuilt list.
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();

		// Returning to this screen clears the stored current address and drops any open link, but
		// keeps the reader thread running (false).
		if( blueToothLink != null ) {
			AppConfig.put("KEY_CURR_ADDRESS", "");	
			if( blueToothLink.IsConnect() ) {
				blueToothLink.shutdownClient(false);
			}
		}
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		if(btnTitleBack!=null)
			btnTitleBack.setVisibility(View.INVISIBLE);
		TextView textTitle=(TextView)findViewById(R.id.title_text);
		textTitle.setText(R.string.title_link_device);
		textTitle.setOnClickListener(this);
		vBtnSearch=(Button)findViewById(R.id.rightBtn);
		if(vBtnSearch!=null){
			vBtnSearch.setText(R.string.title_btn_search_start);
			vBtnSearch.setVisibility(View.VISIBLE);
			vBtnSearch.setOnClickListener(this);
		}
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();

        if (mBTAdapter != null) {
        	mBTAdapter.cancelDiscovery();
        }
  
        unregisterReceiver(mReceiver);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		if (!mBTAdapter.enable()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 3);
        }
	}

	private void refreshListView(){
		vListView.onRefreshComplete(0);
		deviceAdapter.notifyDataSetChanged();
		vListView.setSelection(deviceList.size() - 1);
	}
	
	/**
	 * Builds an item from a found device and adds it only when it is new and its address passes
	 * the filter in onAddDataToList.
	 */
	@Override
	public void getSelfDevice(BluetoothDevice device) {
		ItemDevice itemDevice=new ItemDevice();
		itemDevice.setName(device.getName());
		itemDevice.setAddress(device.getAddress());
		itemDevice.setOpen(device.getBondState()==BluetoothDevice.BOND_BONDED);
		
		if (CheckRepeat(itemDevice))
			onAddDataToList(itemDevice);
					
		refreshListView();
	}
	
	/**
	 * Returns false when an entry matches on name (null-safe), address and bond flag. A known
	 * address with a different bond state counts as new, so a bonded entry and an unbonded
	 * sighting of it both appear.
	 */
	private boolean CheckRepeat(ItemDevice itemDevice)
	{
		for (ItemDevice itemDevice2:deviceList)
		{
			if (TextUtils.equals(itemDevice2.getName(), itemDevice.getName()) &&
					itemDevice2.getAddress().equals(itemDevice.getAddress()) &&
					itemDevice2.isOpen()==itemDevice.isOpen())
				return false;
		}
		
		return true;
	}
	
	@Override
	public void searchDeviceFinished() {
		// Hides the spinner, stops any scan still running and resets the search button label.
		setProgressBarIndeterminateVisibility(false);
        if (mBluetoothAdapter.isDiscovering()) {
        	mBluetoothAdapter.cancelDiscovery();
        }
		vBtnSearch.setText(R.string.title_btn_search_start);
		refreshListView();
	}
	@Override
	public void onItemPair(int position) {
		ItemDevice itemDevice=deviceList.get(position);
		if(itemDevice!=null)
		{
			boolean bool= BluetoothUtils.pair(mBluetoothAdapter, itemDevice.getAddress(), "1234");
			if(bool)
				itemDevice.setOpen(true);
		}
	}
	@Override
	public void onItemClick(int position) {
		// Asks for confirmation before connecting; cancelling also clears the stored current
		// address.
		final ItemDevice itemDevice=deviceList.get(position);
		if (itemDevice!=null) {
			AlertDialog.Builder linkBuilder=new AlertDialog.Builder(this);
			linkBuilder.setTitle(getString(R.string.alert_title_tip));
			linkBuilder.setMessage(itemDevice.getContent());
			linkBuilder.setPositiveButton(getString(R.string.alert_btn_link), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onLinkBt(itemDevice);
				}
			});
			linkBuilder.setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppConfig.put("KEY_CURR_ADDRESS", "");
				}
			});
			linkBuilder.show();
		}
	}
	private void onLinkBt(final ItemDevice itemDevice) {
		// An active scan slows Bluetooth connections, so it is stopped first.
		if (mBluetoothAdapter.isDiscovering()) {
        	mBTAdapter.cancelDiscovery();
        }
		
		AppConfig.put("KEY_CURR_ADDRESS", itemDevice.getAddress());
		curLinkDevice = itemDevice;
		// false closes only the socket; the reader thread waits for the new stream.
		blueToothLink.shutdownClient(false);
		// Must come before onLinkBlueTooth, whose background thread reads the address.
		blueToothLink.setAddress(itemDevice.getAddress());
		showProgress(getString(R.string.progress_send_linkdevice)+itemDevice.getName()+"("+itemDevice.getAddress()+")");
		blueToothLink.onLinkBlueTooth();

	}
	@Override
	public void connect(boolean bOk) {
		super.connect(bOk);
		if( bOk ) {
			// Saved once, then cleared, so a later connect(true) with no new pick saves nothing.
			if(curLinkDevice != null ) {
				AppConfig.putLastLinkDevice(curLinkDevice);
				curLinkDevice = null;
			}

			// Only a successful connect leaves this screen; with false, nothing more happens here.
			Intent intent=new Intent();
			intent.setClass(DevicesActivity.this, ModeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			{
				// Opens ModeActivity with TAG_DEMO_TEST set to true, without connecting.
				Intent intent=new Intent();
				intent.setClass(DevicesActivity.this, ModeActivity.class);
				intent.putExtra(AppConfig.TAG_DEMO_TEST, true);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.rightBtn:
			// The search button toggles: it either stops the scan, or clears the list, reloads
			// bonded devices and scans.
			if (mBTAdapter.isDiscovering()) {
				mBTAdapter.cancelDiscovery();
				vBtnSearch.setText(R.string.title_btn_search_start);
				vListView.onRefreshComplete(0);
			} else {
				vBtnSearch.setText(R.string.title_btn_search_stop);
				deviceList.clear();
				deviceAdapter.notifyDataSetChanged();
				onGetBondDevices();
				mBTAdapter.startDiscovery();
			}
			break;
		default:
			break;
		}
	}
	
	private void onGetBondDevices(){
		// Adds every bonded device through the address filter and tests, before that filter,
		// whether the last linked device (same name and address, still bonded) is among them. When
		// it is and IsCreate is still true, it prompts once. With no bonded devices, IsCreate
		// stays unchanged.
		Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			boolean bIsLinkPre = false;
			ItemDevice itemDeviceMy = AppConfig.getLastLinkDevice();
		    for (BluetoothDevice device : pairedDevices) {
		    	ItemDevice itemDevice=new ItemDevice();
		    	itemDevice.setAddress(device.getAddress());
		    	itemDevice.setName(device.getName());
		    	itemDevice.setOpen(device.getBondState()==BluetoothDevice.BOND_BONDED);

				if(itemDeviceMy != null ) {
					if(!bIsLinkPre && itemDeviceMy.getName().equals(itemDevice.getName())
							&& itemDeviceMy.getAddress().equals(itemDevice.getAddress())
							&& itemDevice.isOpen() ) {
						bIsLinkPre = true;
					} 
				}
				
		    	onAddDataToList(itemDevice);
		    }
			if(bIsLinkPre && IsCreate) {
				IsCreate = false;
				onAlertMyDevice();
			}
			else {
				IsCreate = false;
			}
		}
		
		refreshListView();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bContinue=true;
		 
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				{
					// Back key presses are consumed and routed to onExit; other keys get the
					// default handling.
					if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
					{
						onExit();
						bContinue = false;
					}
					else
						bContinue = super.dispatchKeyEvent(event);
				}
				break;
			case KeyEvent.ACTION_UP:
				bContinue = super.dispatchKeyEvent(event);
				break;
			default:
				bContinue = super.dispatchKeyEvent(event);
				break;
		}
		return bContinue;
	}

	private void onExit(){
		// First press shows a toast and opens a 2 s window; a second press inside it drops the
		// link and ends the process.
		if(!bIsKeyDownExit)
		{
			bIsKeyDownExit=true;
			
			Toast.makeText(this,this.getString(R.string.toast_exit_sure), Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, lSpanTime);
		}
		else
		{
			if(blueToothLink!=null)
				blueToothLink.shutdownClient(false);		
			
			finish();
		    android.os.Process.killProcess(android.os.Process.myPid());
		    System.exit(10);
		}
	}
	@Override
	public void ConnectOn() {
		// Rebuilds the list from bonded devices and restarts the scan, as onResume does.
		deviceList.clear();
		deviceAdapter.notifyDataSetChanged();
		onGetBondDevices();
		
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();
	}

	@Override
	public void ConnectOff() {
	}

	// Only devices whose address starts with one of the known prefixes are listed
	private void onAddDataToList(ItemDevice itemDevice){

		// A null device or address is ignored. The prefix test is case-insensitive because both
		// sides are lowercased, and there is no duplicate check here.
		if ((itemDevice == null || itemDevice.getAddress()==null)) {
			return;
		}
		else if (itemDevice.getAddress().toLowerCase().startsWith("00:0E:0B".toLowerCase())) {
			deviceList.add(itemDevice);
		}
		else if (itemDevice.getAddress().toLowerCase().startsWith("00:0E:0E".toLowerCase())) {
			deviceList.add(itemDevice);
		}
	}

	protected void onAlertMyDevice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must choose: reconnect to the stored last device, or dismiss
		// and pick another.
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.alert_msg_linkdevice_pre));
		builder.setTitle(getString(R.string.alert_title_tip));
		builder.setPositiveButton(getString(R.string.alert_btn_linkdevice_pre), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Connects with the stored device object rather than a list entry.
				onLinkBt(AppConfig.getLastLinkDevice());
			}
		});
		builder.setNegativeButton(getString(R.string.alert_btn_linkdevice_new), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
