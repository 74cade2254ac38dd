/*
 * Stand-in for the devices behind the vendor's network SDK (no part of the SDK itself): the one
 * in-memory device model that both SDK stand-ins answer from, the JNI flavour
 * (com.hikvision.netsdk.HCNetSDK) and the JNA flavour (com.hcnetsdk.jna.HCNetSDKJNAInstance).
 *
 * Data: the devices are read from the class-path resource com/hikvision/netsdk/device-model.json
 * (stubs/resources/com/hikvision/netsdk/device-model.json in the tree). Each entry of "devices"
 * can be logged in to at its address and port with its user and password.
 *
 * API (all methods are thread-safe; they lock the model):
 *   DeviceModel.get()                  the model, loaded from the data file on first use
 *   DeviceModel.reset()                drop sessions and every change, reload the data file
 *   DeviceModel.setLastError(code)     ONE last-error store shared by both flavours (per thread,
 *   DeviceModel.getLastError()         as in the SDK); ok() sets 0 and returns true,
 *                                      fail(code) sets code and returns false
 *   login(ip, port, user, password)    user id >= 1, or -1 with the last error set:
 *                                      ERR_CONNECT for an address/port the file doesn't name,
 *                                      ERR_PASSWORD for a wrong user or password (retries left
 *                                      then in retriesLeft(ip, port)); success resets the retries
 *   logout(userId), device(userId)     device(..) is null with ERR_USER_NOT_EXIST when the id
 *                                      is not logged in; device(ip, port) finds an entry
 *   wall(userId, wallNo)               a wall of the logged-in device, or null + ERR_CHANNEL
 *   Device: address, port, user, password, deviceType, serialNumber, channels, ability (JSON
 *     object of the data file), walls, signals, plans, remoteCommands (commands received
 *     through the remote-desktop link, newest last)
 *   Wall: no, name, rows, columns, displays, ledAreas, scenes, currentScene, runningPlan,
 *     windows (live set), mirror (last mirror setting), windowNoDisplay
 *   Display: no, row, column, led (LED output), ledWidth, ledHeight, powerOn
 *   LedArea: no, type, x, y, width, height, outputs (display numbers), mirror
 *   Signal: no, name, camMode (SDK camera mode: 1 BNC, 2 VGA, 3 DVI, 4 HDMI, 5 network, 15 joint...),
 *     sourceAddress/sourcePort/sourceChannel (network signal: the device entry it streams
 *     from; address null = the device's own), jointRows/jointColumns (joint signal),
 *     screenServerPort (the device entry of its screen server, 0 = none)
 *   Scene: no, name, enabled, windows (saved layout)      Plan: no, name, wallNo, valid
 *   Window: no (low 16 bits of the SDK window id), layer, x, y, width, height (base coordinates,
 *     one screen = windowBaseX x windowBaseY of the ability), operateMode, row, column,
 *     split (sub-window count), showMode, amplifySubWindow, topKeep, openKeep,
 *     decodes (sub-window 1.. -> Source), audio (sub-window -> on)
 *   Source: what a sub-window decodes: streamMode (1 device, 2 url), address, port, chanType,
 *     channel, user, password, transProtocol, transMode, factoryType, media server fields, url
 *   signalSource(device, signal)       the Source a sub-window decodes to show that signal
 *   windows(w) / window(w, no)          copies, ordered by layer
 *   openWindow(w, template)            new window, returns its number (or -1)
 *   updateWindow(w, template)          rectangle/mode of window template.no
 *                                      (both refuse a width or height below 1: ERR_PARAMETER)
 *   setWindowParams(w, no, split, showMode, amplify, topKeep, openKeep)
 *   closeWindow(w, no), closeAllWindows(w), raiseWindow(w, no, top)
 *   startDecode(w, no, sub, source), stopDecode(w, no, sub), decode(w, no, sub)
 *   setAudio(w, no, sub, on), audio(w, no, sub)
 *   setScene(w, sceneNo, name, enabled), sceneControl(d, w, cmd, sceneNo, destWall, destScene)
 *     (cmd 1/3 switch, 2 clear, 4 save current windows, 5 delete (not the current scene: 717),
 *     6 copy to dest); switching keeps the live windows in the old scene and shows the new one's
 *   planControl(d, w, planNo, start) (stops only the running plan), setScreenPower(w, displayNos, on),
 *   displaysIn(d, w, x, y, width, height) (display numbers a base-coordinate rectangle touches),
 *   setMirror(w, areaNo (0 = whole wall), text), setWindowNoDisplay(w, on)
 *   openLink(userId, onDrop) / linkDevice(handle) / closeLink(handle) / remoteCommand(handle,
 *     text) / dropLinks(device): the remote-desktop command link; commands are kept as text in
 *     Device.remoteCommands ("mouse event=E x=X y=Y", "mark event=E tool=T mouse=M width=W
 *     color=R,G,B x=X y=Y", "media cmd=C"); dropLinks ends the links as a lost connection would
 *   newHandle()                        a fresh handle number for streams and other links
 *   isapi(userId, request, body) -> reply text or null; statusXml(request) is
 *     the status text to hand back (failure status, or statusCode 1 after a success)
 *   ability(userId, type, input) -> ability XML (types 530, 16, 609, 15) or null
 *     (XML answers are built from the model by class DeviceXml)
 * Objects handed out by the read methods (device, wall, signals, plans, scenes) are the live
 * ones: read them inside synchronized (DeviceModel.get()) when other threads may change them.
 */
package com.hikvision.netsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceModel
{
	public static final int ERR_PASSWORD = 1;
	public static final int ERR_CHANNEL = 4;
	public static final int ERR_CONNECT = 7;
	public static final int ERR_ORDER = 12;
	public static final int ERR_PARAMETER = 17;
	public static final int ERR_NOT_SUPPORT = 23;
	public static final int ERR_USER_NOT_EXIST = 47;
	public static final int ERR_MAX_WINDOWS = 721;

	public static final String DATA_FILE = "device-model.json";

	private static DeviceModel instance;
	private static final ThreadLocal<Integer> lastError = new ThreadLocal<Integer>();

	public static synchronized DeviceModel get()
	{
		if (instance == null)
		{
			instance = new DeviceModel(readDataFile());
		}
		return instance;
	}

	public static synchronized void reset()
	{
		instance = null;
		lastError.remove();
	}

	public static void setLastError(int code)
	{
		lastError.set(code);
	}

	public static int getLastError()
	{
		Integer code = lastError.get();
		return code == null ? 0 : code;
	}

	public static boolean ok()
	{
		setLastError(0);
		return true;
	}

	public static boolean fail(int code)
	{
		setLastError(code);
		return false;
	}

	private static String readDataFile()
	{
		try (InputStream in = DeviceModel.class.getResourceAsStream(DATA_FILE))
		{
			if (in == null)
			{
				throw new IllegalStateException(DATA_FILE + " is not on the class path");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- model classes

	public static class Device
	{
		public String name;
		public String address;
		public int port;
		public String user;
		public String password;
		public int retries;
		public int retriesLeft;
		public int deviceType;
		public String serialNumber;
		public int channels;
		public JSONObject ability = new JSONObject();
		public List<Wall> walls = new ArrayList<Wall>();
		public List<Signal> signals = new ArrayList<Signal>();
		public List<Plan> plans = new ArrayList<Plan>();
		public List<String> remoteCommands = new ArrayList<String>();

		public Wall wall(int no)
		{
			for (Wall wall : walls)
			{
				if (wall.no == no)
				{
					return wall;
				}
			}
			return null;
		}

		public Signal signal(int no)
		{
			for (Signal signal : signals)
			{
				if (signal.no == no)
				{
					return signal;
				}
			}
			return null;
		}
	}

	public static class Wall
	{
		public int no;
		public String name;
		public int rows;
		public int columns;
		public List<Display> displays = new ArrayList<Display>();
		public List<LedArea> ledAreas = new ArrayList<LedArea>();
		public List<Scene> scenes = new ArrayList<Scene>();
		public int currentScene;
		public int runningPlan;
		public List<Window> windows = new ArrayList<Window>();
		public String mirror = "";
		public boolean windowNoDisplay;
		int nextLayer = 1;

		public Window window(int no)
		{
			for (Window window : windows)
			{
				if (window.no == no)
				{
					return window;
				}
			}
			return null;
		}

		public Scene scene(int no)
		{
			for (Scene scene : scenes)
			{
				if (scene.no == no)
				{
					return scene;
				}
			}
			return null;
		}
	}

	public static class Display
	{
		public int no;
		public int row;
		public int column;
		public boolean led;
		public int ledWidth;
		public int ledHeight;
		public boolean powerOn = true;
	}

	public static class LedArea
	{
		public int no;
		public int type;
		public int x;
		public int y;
		public int width;
		public int height;
		public int[] outputs = new int[0];
		public String mirror = "";
	}

	public static class Signal
	{
		public int no;
		public String name;
		public int camMode;
		public String sourceAddress;
		public int sourcePort;
		public int sourceChannel;
		public int jointRows;
		public int jointColumns;
		public int screenServerPort;
	}

	public static class Scene
	{
		public int no;
		public String name = "";
		public boolean enabled;
		public List<Window> windows = new ArrayList<Window>();
	}

	public static class Plan
	{
		public int no;
		public String name;
		public int wallNo;
		public boolean valid = true;
	}

	public static class Source
	{
		public int streamMode = 1;
		public String address = "";
		public int port;
		public int chanType;
		public int channel;
		public String user = "";
		public String password = "";
		public int transProtocol;
		public int transMode;
		public int factoryType;
		public boolean mediaValid;
		public String mediaAddress = "";
		public int mediaPort;
		public int mediaTransmitType;
		public String url = "";

		public Source copy()
		{
			Source s = new Source();
			s.streamMode = streamMode;
			s.address = address;
			s.port = port;
			s.chanType = chanType;
			s.channel = channel;
			s.user = user;
			s.password = password;
			s.transProtocol = transProtocol;
			s.transMode = transMode;
			s.factoryType = factoryType;
			s.mediaValid = mediaValid;
			s.mediaAddress = mediaAddress;
			s.mediaPort = mediaPort;
			s.mediaTransmitType = mediaTransmitType;
			s.url = url;
			return s;
		}
	}

	public static class Window
	{
		public int no;
		public int layer;
		public int x;
		public int y;
		public int width;
		public int height;
		public int operateMode;
		public int row;
		public int column;
		public int split = 1;
		public int showMode;
		public int amplifySubWindow;
		public int topKeep;
		public int openKeep;
		public Map<Integer, Source> decodes = new HashMap<Integer, Source>();
		public Map<Integer, Boolean> audio = new HashMap<Integer, Boolean>();

		public Window copy()
		{
			Window w = new Window();
			w.no = no;
			w.layer = layer;
			w.x = x;
			w.y = y;
			w.width = width;
			w.height = height;
			w.operateMode = operateMode;
			w.row = row;
			w.column = column;
			w.split = split;
			w.showMode = showMode;
			w.amplifySubWindow = amplifySubWindow;
			w.topKeep = topKeep;
			w.openKeep = openKeep;
			for (Map.Entry<Integer, Source> e : decodes.entrySet())
			{
				w.decodes.put(e.getKey(), e.getValue().copy());
			}
			w.audio.putAll(audio);
			return w;
		}
	}

	// ---------------------------------------------------------------- state

	public final List<Device> devices = new ArrayList<Device>();
	private final Map<Integer, Device> sessions = new HashMap<Integer, Device>();
	private final Map<Integer, Device> links = new HashMap<Integer, Device>();
	private final Map<Integer, Runnable> linkDrops = new HashMap<Integer, Runnable>();
	private int nextUserId = 1;
	private int nextHandle = 1;

	private DeviceModel(String json)
	{
		try
		{
			JSONArray list = new JSONObject(json).getJSONArray("devices");
			for (int i = 0; i < list.length(); i++)
			{
				devices.add(readDevice(list.getJSONObject(i)));
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(DATA_FILE + ": " + e.getMessage(), e);
		}
		for (Device d : devices)
		{
			for (Wall wall : d.walls)
			{
				for (Window window : wall.windows)
				{
					for (Map.Entry<Integer, Source> e : window.decodes.entrySet())
					{
						e.setValue(signalSource(d, d.signal(e.getValue().channel)));
					}
				}
				Scene current = wall.scene(wall.currentScene);
				if (current != null)
				{
					current.windows = copyWindows(wall.windows);
				}
			}
		}
	}

	private static Device readDevice(JSONObject o) throws JSONException
	{
		Device d = new Device();
		d.name = o.optString("name");
		d.address = o.getString("address");
		d.port = o.getInt("port");
		d.user = o.getString("user");
		d.password = o.getString("password");
		d.retries = o.optInt("retries", 5);
		d.retriesLeft = d.retries;
		d.deviceType = o.getInt("deviceType");
		d.serialNumber = o.optString("serialNumber");
		d.channels = o.optInt("channels");
		if (o.has("ability"))
		{
			d.ability = o.getJSONObject("ability");
		}
		JSONArray signals = o.optJSONArray("signals");
		for (int i = 0; signals != null && i < signals.length(); i++)
		{
			JSONObject s = signals.getJSONObject(i);
			Signal signal = new Signal();
			signal.no = s.getInt("no");
			signal.name = s.optString("name");
			signal.camMode = s.getInt("camMode");
			JSONObject source = s.optJSONObject("source");
			if (source != null)
			{
				signal.sourceAddress = source.optString("address", null);
				signal.sourcePort = source.getInt("port");
				signal.sourceChannel = source.optInt("channel", 1);
			}
			signal.screenServerPort = s.optInt("screenServer");
			JSONArray joint = s.optJSONArray("joint");
			if (joint != null)
			{
				signal.jointRows = joint.getInt(0);
				signal.jointColumns = joint.getInt(1);
			}
			d.signals.add(signal);
		}
		JSONArray plans = o.optJSONArray("plans");
		for (int i = 0; plans != null && i < plans.length(); i++)
		{
			JSONObject p = plans.getJSONObject(i);
			Plan plan = new Plan();
			plan.no = p.getInt("no");
			plan.name = p.optString("name");
			plan.wallNo = p.optInt("wall", 1);
			d.plans.add(plan);
		}
		JSONArray walls = o.optJSONArray("walls");
		for (int i = 0; walls != null && i < walls.length(); i++)
		{
			d.walls.add(readWall(d, walls.getJSONObject(i)));
		}
		return d;
	}

	private static Wall readWall(Device d, JSONObject o) throws JSONException
	{
		Wall wall = new Wall();
		wall.no = o.getInt("no");
		wall.name = o.optString("name");
		wall.rows = o.getInt("rows");
		wall.columns = o.getInt("columns");
		JSONArray displays = o.getJSONArray("displays");
		for (int i = 0; i < displays.length(); i++)
		{
			JSONObject s = displays.getJSONObject(i);
			Display display = new Display();
			display.no = s.getInt("no");
			display.row = s.getInt("row");
			display.column = s.getInt("column");
			JSONArray led = s.optJSONArray("led");
			if (led != null)
			{
				display.led = true;
				display.ledWidth = led.getInt(0);
				display.ledHeight = led.getInt(1);
			}
			wall.displays.add(display);
		}
		JSONArray areas = o.optJSONArray("ledAreas");
		for (int i = 0; areas != null && i < areas.length(); i++)
		{
			JSONObject a = areas.getJSONObject(i);
			LedArea area = new LedArea();
			area.no = a.getInt("no");
			area.type = a.optInt("type");
			JSONArray rect = a.getJSONArray("rect");
			area.x = rect.getInt(0);
			area.y = rect.getInt(1);
			area.width = rect.getInt(2);
			area.height = rect.getInt(3);
			JSONArray outputs = a.getJSONArray("outputs");
			area.outputs = new int[outputs.length()];
			for (int j = 0; j < area.outputs.length; j++)
			{
				area.outputs[j] = outputs.getInt(j);
			}
			wall.ledAreas.add(area);
		}
		JSONArray windows = o.optJSONArray("windows");
		for (int i = 0; windows != null && i < windows.length(); i++)
		{
			JSONObject w = windows.getJSONObject(i);
			Window window = new Window();
			window.no = w.getInt("no");
			window.layer = wall.nextLayer++;
			JSONArray rect = w.getJSONArray("rect");
			window.x = rect.getInt(0);
			window.y = rect.getInt(1);
			window.width = rect.getInt(2);
			window.height = rect.getInt(3);
			window.split = w.optInt("split", 1);
			JSONObject decode = w.optJSONObject("decode");
			if (decode != null)
			{
				// Resolved once every device is read (a network signal names another entry).
				Source pending = new Source();
				pending.channel = decode.getInt("signal");
				window.decodes.put(decode.optInt("sub", 1), pending);
			}
			wall.windows.add(window);
		}
		JSONArray scenes = o.optJSONArray("scenes");
		wall.currentScene = o.optInt("currentScene", 1);
		for (int i = 0; scenes != null && i < scenes.length(); i++)
		{
			JSONObject s = scenes.getJSONObject(i);
			Scene scene = new Scene();
			scene.no = s.getInt("no");
			scene.name = s.optString("name");
			scene.enabled = s.optBoolean("enabled");
			wall.scenes.add(scene);
		}
		return wall;
	}

	/**
	 * What a sub-window decodes when it shows the given input signal of the device, the way the app
	 * asks for it: the channel of the device itself (local input) as an IP channel (type 3), or the
	 * channel of the device entry a network signal streams from as an analog channel (type 0).
	 */
	public synchronized Source signalSource(Device d, Signal signal)
	{
		Device from = signal.sourcePort != 0 ? device(signalAddress(d, signal), signal.sourcePort) : d;
		Source source = new Source();
		source.streamMode = 1;
		source.chanType = signal.sourcePort != 0 ? 0 : 3;
		source.address = signalAddress(d, signal);
		source.port = signal.sourcePort != 0 ? signal.sourcePort : d.port;
		source.channel = signal.sourcePort != 0 ? signal.sourceChannel : signal.no;
		source.user = from != null ? from.user : "";
		source.password = from != null ? from.password : "";
		return source;
	}

	/** Address of the device a signal streams from (network signals: its source entry). */
	public static String signalAddress(Device d, Signal signal)
	{
		return signal.sourceAddress != null ? signal.sourceAddress : d.address;
	}

	private static List<Window> copyWindows(List<Window> windows)
	{
		List<Window> copy = new ArrayList<Window>();
		for (Window w : windows)
		{
			copy.add(w.copy());
		}
		return copy;
	}

	// ---------------------------------------------------------------- sessions

	public synchronized Device device(String address, int port)
	{
		for (Device d : devices)
		{
			if (d.address.equals(address) && d.port == port)
			{
				return d;
			}
		}
		return null;
	}

	public synchronized int login(String address, int port, String user, String password)
	{
		Device d = device(address, port);
		if (d == null)
		{
			fail(ERR_CONNECT);
			return -1;
		}
		if (!d.user.equals(user) || !d.password.equals(password))
		{
			if (d.retriesLeft > 0)
			{
				d.retriesLeft--;
			}
			fail(ERR_PASSWORD);
			return -1;
		}
		d.retriesLeft = d.retries;
		int id = nextUserId++;
		sessions.put(id, d);
		ok();
		return id;
	}

	public synchronized int retriesLeft(String address, int port)
	{
		Device d = device(address, port);
		return d == null ? 0 : d.retriesLeft;
	}

	public synchronized boolean logout(int userId)
	{
		if (sessions.remove(userId) == null)
		{
			return fail(ERR_USER_NOT_EXIST);
		}
		return ok();
	}

	public synchronized Device device(int userId)
	{
		Device d = sessions.get(userId);
		if (d == null)
		{
			fail(ERR_USER_NOT_EXIST);
		}
		return d;
	}

	public synchronized Wall wall(int userId, int wallNo)
	{
		Device d = device(userId);
		if (d == null)
		{
			return null;
		}
		Wall wall = d.wall(wallNo);
		if (wall == null)
		{
			fail(ERR_CHANNEL);
		}
		return wall;
	}

	// ---------------------------------------------------------------- windows

	private static final Comparator<Window> BY_LAYER = new Comparator<Window>()
	{
		@Override
		public int compare(Window a, Window b)
		{
			return a.layer - b.layer;
		}
	};

	public synchronized List<Window> windows(Wall wall)
	{
		List<Window> list = copyWindows(wall.windows);
		Collections.sort(list, BY_LAYER);
		return list;
	}

	public synchronized Window window(Wall wall, int no)
	{
		Window w = wall.window(no);
		if (w == null)
		{
			fail(ERR_PARAMETER);
			return null;
		}
		return w.copy();
	}

	public synchronized int openWindow(Wall wall, Window template)
	{
		if (template.width <= 0 || template.height <= 0)
		{
			fail(ERR_PARAMETER);
			return -1;
		}
		if (wall.windows.size() >= 64)
		{
			fail(ERR_MAX_WINDOWS);
			return -1;
		}
		int no = 1;
		while (wall.window(no) != null)
		{
			no++;
		}
		Window w = new Window();
		w.no = no;
		w.layer = wall.nextLayer++;
		setGeometry(w, template);
		wall.windows.add(w);
		ok();
		return no;
	}

	public synchronized boolean updateWindow(Wall wall, Window template)
	{
		Window w = wall.window(template.no);
		if (w == null || template.width <= 0 || template.height <= 0)
		{
			return fail(ERR_PARAMETER);
		}
		setGeometry(w, template);
		return ok();
	}

	private static void setGeometry(Window w, Window template)
	{
		w.x = template.x;
		w.y = template.y;
		w.width = template.width;
		w.height = template.height;
		w.operateMode = template.operateMode;
		w.row = template.row;
		w.column = template.column;
	}

	public synchronized boolean setWindowParams(Wall wall, int no, int split, int showMode, int amplify,
			int topKeep, int openKeep)
	{
		Window w = wall.window(no);
		if (w == null || split < 1)
		{
			return fail(ERR_PARAMETER);
		}
		w.split = split;
		w.showMode = showMode;
		w.amplifySubWindow = amplify;
		w.topKeep = topKeep;
		w.openKeep = openKeep;
		// Sub-windows beyond the new split count stop decoding.
		w.decodes.keySet().removeIf(sub -> sub > split);
		return ok();
	}

	public synchronized boolean closeWindow(Wall wall, int no)
	{
		Window w = wall.window(no);
		if (w == null)
		{
			return fail(ERR_PARAMETER);
		}
		wall.windows.remove(w);
		return ok();
	}

	public synchronized boolean closeAllWindows(Wall wall)
	{
		wall.windows.clear();
		return ok();
	}

	public synchronized boolean raiseWindow(Wall wall, int no, boolean top)
	{
		Window w = wall.window(no);
		if (w == null)
		{
			return fail(ERR_PARAMETER);
		}
		if (top)
		{
			w.layer = wall.nextLayer++;
		}
		else
		{
			int min = w.layer;
			for (Window other : wall.windows)
			{
				min = Math.min(min, other.layer);
			}
			w.layer = min - 1;
		}
		return ok();
	}

	// ---------------------------------------------------------------- decoding and audio

	private Window subWindow(Wall wall, int no, int sub)
	{
		Window w = wall.window(no);
		if (w == null || sub < 1 || sub > w.split)
		{
			fail(ERR_CHANNEL);
			return null;
		}
		return w;
	}

	public synchronized boolean startDecode(Wall wall, int no, int sub, Source source)
	{
		Window w = subWindow(wall, no, sub);
		if (w == null)
		{
			return false;
		}
		w.decodes.put(sub, source.copy());
		return ok();
	}

	public synchronized boolean stopDecode(Wall wall, int no, int sub)
	{
		Window w = subWindow(wall, no, sub);
		if (w == null)
		{
			return false;
		}
		w.decodes.remove(sub);
		w.audio.remove(sub);
		return ok();
	}

	/** The source the sub-window decodes (a copy), or null when it shows nothing. */
	public synchronized Source decode(Wall wall, int no, int sub)
	{
		Window w = subWindow(wall, no, sub);
		if (w == null)
		{
			return null;
		}
		ok();
		Source source = w.decodes.get(sub);
		return source == null ? null : source.copy();
	}

	public synchronized boolean setAudio(Wall wall, int no, int sub, boolean on)
	{
		Window w = subWindow(wall, no, sub);
		if (w == null)
		{
			return false;
		}
		if (on)
		{
			// One sub-window of the wall plays its audio at a time.
			for (Window other : wall.windows)
			{
				other.audio.clear();
			}
		}
		w.audio.put(sub, on);
		return ok();
	}

	public synchronized boolean audio(Wall wall, int no, int sub)
	{
		Window w = subWindow(wall, no, sub);
		if (w == null)
		{
			return false;
		}
		ok();
		Boolean on = w.audio.get(sub);
		return on != null && on;
	}

	// ---------------------------------------------------------------- scenes and plans

	public synchronized boolean setScene(Wall wall, int sceneNo, String name, boolean enabled)
	{
		Scene scene = wall.scene(sceneNo);
		if (scene == null)
		{
			return fail(ERR_PARAMETER);
		}
		scene.name = name;
		scene.enabled = enabled;
		return ok();
	}

	public synchronized boolean sceneControl(Device d, Wall wall, int cmd, int sceneNo, int destWallNo,
			int destSceneNo)
	{
		Scene scene = wall.scene(sceneNo);
		if (scene == null)
		{
			return fail(ERR_PARAMETER);
		}
		switch (cmd)
		{
			case 1:
			case 3:
				if (!scene.enabled)
				{
					return fail(ERR_PARAMETER);
				}
				// The current scene keeps the live layout; the target's layout becomes live.
				Scene current = wall.scene(wall.currentScene);
				if (current != null)
				{
					current.windows = copyWindows(wall.windows);
				}
				wall.windows = copyWindows(scene.windows);
				for (Window w : wall.windows)
				{
					w.layer = wall.nextLayer++;
				}
				wall.currentScene = sceneNo;
				return ok();
			case 2:
				scene.windows.clear();
				if (sceneNo == wall.currentScene)
				{
					wall.windows.clear();
				}
				return ok();
			case 4:
				scene.windows = copyWindows(wall.windows);
				return ok();
			case 5:
				if (sceneNo == wall.currentScene)
				{
					return fail(717);
				}
				scene.enabled = false;
				scene.name = "";
				scene.windows.clear();
				return ok();
			case 6:
				Wall destWall = d.wall(destWallNo);
				Scene dest = destWall == null ? null : destWall.scene(destSceneNo);
				if (dest == null)
				{
					return fail(ERR_PARAMETER);
				}
				dest.enabled = true;
				dest.name = scene.name;
				dest.windows = copyWindows(scene.windows);
				return ok();
			default:
				return fail(ERR_NOT_SUPPORT);
		}
	}

	public synchronized boolean planControl(Device d, Wall wall, int planNo, boolean start)
	{
		if (!start)
		{
			// Only the running plan can be stopped.
			if (wall.runningPlan != planNo)
			{
				return fail(ERR_PARAMETER);
			}
			wall.runningPlan = 0;
			return ok();
		}
		for (Plan plan : d.plans)
		{
			if (plan.no == planNo && plan.wallNo == wall.no && plan.valid)
			{
				wall.runningPlan = planNo;
				return ok();
			}
		}
		return fail(ERR_PARAMETER);
	}

	// ---------------------------------------------------------------- screens, mirror, window numbers

	/** Numbers of the displays that a rectangle (base coordinates) of the wall touches. */
	public synchronized List<Integer> displaysIn(Device d, Wall wall, int x, int y, int width, int height)
	{
		int baseX = d.ability.optInt("windowBaseX", 1920);
		int baseY = d.ability.optInt("windowBaseY", 1920);
		List<Integer> result = new ArrayList<Integer>();
		for (Display display : wall.displays)
		{
			int dx = display.column * baseX;
			int dy = display.row * baseY;
			if (dx < x + width && x < dx + baseX && dy < y + height && y < dy + baseY)
			{
				result.add(display.no);
			}
		}
		return result;
	}

	public synchronized boolean setScreenPower(Wall wall, List<Integer> displayNos, boolean on)
	{
		boolean any = false;
		for (Display display : wall.displays)
		{
			if (displayNos.contains(display.no))
			{
				display.powerOn = on;
				any = true;
			}
		}
		return any ? ok() : fail(ERR_PARAMETER);
	}

	public synchronized boolean setMirror(Wall wall, int areaNo, String mirror)
	{
		if (areaNo == 0)
		{
			wall.mirror = mirror;
			return ok();
		}
		for (LedArea area : wall.ledAreas)
		{
			if (area.no == areaNo)
			{
				area.mirror = mirror;
				return ok();
			}
		}
		return fail(ERR_PARAMETER);
	}

	public synchronized boolean setWindowNoDisplay(Wall wall, boolean on)
	{
		wall.windowNoDisplay = on;
		return ok();
	}

	// ---------------------------------------------------------------- remote-desktop command link

	/** Opens the link; onDrop runs (on its own thread) when dropLinks ends it from the device side. */
	public synchronized int openLink(int userId, Runnable onDrop)
	{
		Device d = device(userId);
		if (d == null)
		{
			return -1;
		}
		int handle = nextHandle++;
		links.put(handle, d);
		linkDrops.put(handle, onDrop);
		ok();
		return handle;
	}

	/** The device ends every link open to it (a lost connection); returns how many it ended. */
	public synchronized int dropLinks(Device d)
	{
		int n = 0;
		for (Integer handle : new ArrayList<Integer>(links.keySet()))
		{
			if (links.get(handle) == d)
			{
				links.remove(handle);
				Runnable onDrop = linkDrops.remove(handle);
				if (onDrop != null)
				{
					new Thread(onDrop, "device-link-drop-" + handle).start();
				}
				n++;
			}
		}
		return n;
	}

	public synchronized Device linkDevice(int handle)
	{
		Device d = links.get(handle);
		if (d == null)
		{
			fail(ERR_ORDER);
		}
		return d;
	}

	public synchronized boolean remoteCommand(int handle, String command)
	{
		Device d = linkDevice(handle);
		if (d == null)
		{
			return false;
		}
		d.remoteCommands.add(command);
		return ok();
	}

	public synchronized boolean closeLink(int handle)
	{
		linkDrops.remove(handle);
		return links.remove(handle) != null ? ok() : fail(ERR_ORDER);
	}

	/** A new handle number for streams and other links of the stand-ins. */
	public synchronized int newHandle()
	{
		return nextHandle++;
	}

	// ---------------------------------------------------------------- XML answers

	/**
	 * Answers an ISAPI request ("GET /ISAPI/...", body or null). Returns the reply text ("" for a
	 * PUT), or null with the last error set; statusXml(request) then gives the status text (XML
	 * ResponseStatus, or JSON for "?format=json" requests) that the SDK hands back.
	 */
	public synchronized String isapi(int userId, String request, String body)
	{
		Device d = device(userId);
		if (d == null)
		{
			return null;
		}
		return DeviceXml.isapi(this, d, request.trim(), body);
	}

	/**
	 * Status text that the device hands back for this thread's last isapi() call of the request:
	 * the failure status, or a ResponseStatus with statusCode 1 (OK) after a success.
	 */
	public String statusXml(String request)
	{
		String status = DeviceXml.lastStatus.get();
		return status != null ? status : DeviceXml.status(request.trim(), 1, "ok");
	}

	/** Ability XML of the given ability type (SDK GetDeviceAbility), or null with the last error. */
	public synchronized String ability(int userId, int type, String input)
	{
		Device d = device(userId);
		if (d == null)
		{
			return null;
		}
		return DeviceXml.ability(d, type, input);
	}
}
