/*
 * Stand-in for the vendor network SDK's JNI entry class HCNetSDK: the members the app calls, each
 * answered from the shared device model (DeviceModel) and the call's input. No native library is
 * loaded. Window ids, decode channels and scene/window conditions pack the wall number in the top
 * byte, the sub-window in bits 16-23 and the window number in the low 16 bits. Status arrays hold
 * 0 for a good entry, else an error code. Data callbacks run on their own threads.
 */
package com.hikvision.netsdk;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class HCNetSDK
{
	private static final HCNetSDK instance = new HCNetSDK();

	/** Running data streams (real play and picture preview) by handle. */
	private final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();

	public static HCNetSDK getInstance()
	{
		return instance;
	}

	private static DeviceModel model()
	{
		return DeviceModel.get();
	}

	private static int wallOf(int id)
	{
		return id >>> 24;
	}

	private static int subOf(int id)
	{
		return (id >>> 16) & 0xFF;
	}

	private static int windowOf(int id)
	{
		return id & 0xFFFF;
	}

	private static void putString(String text, byte[] buffer)
	{
		if (buffer == null)
		{
			return;
		}
		java.util.Arrays.fill(buffer, (byte) 0);
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, buffer, 0, Math.min(bytes.length, buffer.length - 1));
	}

	private static String getString(byte[] buffer)
	{
		if (buffer == null)
		{
			return "";
		}
		int n = 0;
		while (n < buffer.length && buffer[n] != 0)
		{
			n++;
		}
		return new String(buffer, 0, n, StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- init, errors, login

	public boolean NET_DVR_Init()
	{
		// Loads no native library and initialises nothing. It returns true at once, where the
		// SDK's init prepares its native layer and must come before other calls.
		return true;
	}

	public boolean NET_DVR_Cleanup()
	{
		// Releases nothing and always reports success, unlike the SDK's cleanup, which frees its
		// native resources.
		return true;
	}

	public boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDelete)
	{
		// All three arguments are ignored and no log file is written, unlike the SDK, which writes
		// its logs into the given directory.
		return true;
	}

	public int NET_DVR_GetLastError()
	{
		return DeviceModel.getLastError();
	}

	public int NET_DVR_Login_V30(String ip, int port, String user, String password, NET_DVR_DEVICEINFO_V30 info)
	{
		// The device-info argument is never filled in. The SDK's login writes device details such
		// as the serial number and channel counts into it, so callers reading it here see only its
		// initial values.
		return model().login(ip, port, user, password);
	}

	public boolean NET_DVR_Logout_V30(int userId)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			DeviceModel.Device d = model.device(userId);
			if (d == null)
			{
				return false;
			}
			// Streams of the session end with it.
			synchronized (streams)
			{
				for (Stream stream : streams.values())
				{
					if (stream.userId == userId)
					{
						stream.stopped = true;
					}
				}
			}
			return model.logout(userId);
		}
	}

	// ---------------------------------------------------------------- abilities and XML

	public boolean NET_DVR_GetDeviceAbility(int userId, int type, byte[] in, int inLen, byte[] out, int outLen)
	{
		String input = in == null ? null : new String(in, 0, Math.min(inLen, in.length), StandardCharsets.UTF_8);
		String xml = model().ability(userId, type, input);
		if (xml == null)
		{
			return false;
		}
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		if (out == null || bytes.length >= Math.min(outLen, out.length))
		{
			return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
		}
		putString(xml, out);
		return DeviceModel.ok();
	}

	public boolean NET_DVR_STDXMLConfig(int userId, NET_DVR_XML_CONFIG_INPUT input, NET_DVR_XML_CONFIG_OUTPUT output)
	{
		String request = getString(input.lpRequestUrl);
		String body = input.lpInBuffer == null ? null : getString(input.lpInBuffer);
		DeviceModel model = model();
		String reply = model.isapi(userId, request, body);
		if (reply == null)
		{
			int error = DeviceModel.getLastError();
			putString(model.statusXml(request), output.lpStatusBuffer);
			return DeviceModel.fail(error);
		}
		if (output.lpOutBuffer != null)
		{
			if (reply.getBytes(StandardCharsets.UTF_8).length >= output.lpOutBuffer.length)
			{
				return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
			}
			putString(reply, output.lpOutBuffer);
		}
		putString(model.statusXml(request), output.lpStatusBuffer);
		return DeviceModel.ok();
	}

	// ---------------------------------------------------------------- configuration

	public boolean NET_DVR_GetDeviceConfig(int userId, int command, int count, int[] status, NET_DVR_CONFIG[] cond,
			NET_DVR_CONFIG[] out, INT_PTR returned)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			DeviceModel.Device d = model.device(userId);
			if (d == null)
			{
				return false;
			}
			if (cond == null || cond.length == 0 || out == null)
			{
				return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
			}
			// Only four commands are answered. Any other command fails with not-supported, where
			// the SDK passes the command on to the device.
			switch (command)
			{
				case 9011:
					return wallOutputs(d, count, status, cond, out);
				case 1749:
					return decodeInfos(model, d, count, status, cond, out);
				case 1735:
					return windowPositions(model, d, count, status, cond, out, returned);
				case 1746:
					return sceneConfigs(d, count, status, cond, out, returned);
				default:
					return DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
			}
		}
	}

	private static int condValue(NET_DVR_CONFIG cond)
	{
		if (cond instanceof COND_INT_PTR)
		{
			return ((COND_INT_PTR) cond).iValue;
		}
		if (cond instanceof INT_PTR)
		{
			return ((INT_PTR) cond).iValue;
		}
		if (cond instanceof NET_DVR_VIDEO_WALL_INFO)
		{
			return ((NET_DVR_VIDEO_WALL_INFO) cond).dwWindowNo;
		}
		return 0;
	}

	/** Ends a per-entry call: true when any entry is good, else false with the first entry's error. */
	private static boolean entries(int[] status, int[] codes)
	{
		int firstError = 0;
		boolean anyGood = codes.length == 0;
		for (int i = 0; i < codes.length; i++)
		{
			if (status != null && i < status.length)
			{
				status[i] = codes[i];
			}
			anyGood |= codes[i] == 0;
			if (firstError == 0)
			{
				firstError = codes[i];
			}
		}
		return anyGood ? DeviceModel.ok() : DeviceModel.fail(firstError);
	}

	private static boolean wallOutputs(DeviceModel.Device d, int count, int[] status, NET_DVR_CONFIG[] cond,
			NET_DVR_CONFIG[] out)
	{
		int n = Math.min(count, Math.min(cond.length, out.length));
		int[] codes = new int[n];
		for (int i = 0; i < n; i++)
		{
			int displayNo = condValue(cond[i]);
			DeviceModel.Display display = null;
			for (DeviceModel.Wall wall : d.walls)
			{
				for (DeviceModel.Display one : wall.displays)
				{
					if (one.no == displayNo)
					{
						display = one;
					}
				}
			}
			NET_DVR_WALLOUTPUTPARAM param = (NET_DVR_WALLOUTPUTPARAM) out[i];
			if (display == null)
			{
				codes[i] = DeviceModel.ERR_CHANNEL;
				continue;
			}
			param.wLEDWidth = (short) (display.led ? display.ledWidth : 0);
			param.wLEDHeight = (short) (display.led ? display.ledHeight : 0);
		}
		return entries(status, codes);
	}

	private static boolean decodeInfos(DeviceModel model, DeviceModel.Device d, int count, int[] status,
			NET_DVR_CONFIG[] cond, NET_DVR_CONFIG[] out)
	{
		int n = Math.min(count, Math.min(cond.length, out.length));
		int[] codes = new int[n];
		for (int i = 0; i < n; i++)
		{
			int id = condValue(cond[i]);
			DeviceModel.Wall wall = d.wall(wallOf(id));
			if (wall == null || wall.window(windowOf(id)) == null)
			{
				codes[i] = DeviceModel.ERR_CHANNEL;
				continue;
			}
			NET_DVR_MATRIX_DEC_CHAN_INFO_V41 info = (NET_DVR_MATRIX_DEC_CHAN_INFO_V41) out[i];
			DeviceModel.Source source = model.decode(wall, windowOf(id), Math.max(1, subOf(id)));
			if (DeviceModel.getLastError() != 0)
			{
				codes[i] = DeviceModel.getLastError();
				continue;
			}
			info.byStreamMode = (byte) (source == null ? 0 : source.streamMode);
			info.dwGetStreamMode = 0;
			if (source != null)
			{
				writeStreamMode(source, info.uDecStreamMode);
			}
		}
		return entries(status, codes);
	}

	private static boolean windowPositions(DeviceModel model, DeviceModel.Device d, int count, int[] status,
			NET_DVR_CONFIG[] cond, NET_DVR_CONFIG[] out, INT_PTR returned)
	{
		if (count == -1)
		{
			// Every window of the wall named by the condition.
			int wallNo = wallOf(condValue(cond[0]));
			DeviceModel.Wall wall = d.wall(wallNo);
			if (wall == null)
			{
				return DeviceModel.fail(DeviceModel.ERR_CHANNEL);
			}
			List<DeviceModel.Window> windows = model.windows(wall);
			for (int i = 0; i < windows.size() && i < out.length; i++)
			{
				writePosition(wallNo, windows.get(i), (NET_DVR_VIDEOWALLWINDOWPOSITION) out[i]);
			}
			if (returned != null)
			{
				returned.iValue = windows.size();
			}
			return DeviceModel.ok();
		}
		int n = Math.min(count, Math.min(cond.length, out.length));
		int[] codes = new int[n];
		for (int i = 0; i < n; i++)
		{
			int id = condValue(cond[i]);
			DeviceModel.Wall wall = d.wall(wallOf(id));
			DeviceModel.Window window = wall == null ? null : model.window(wall, windowOf(id));
			if (window == null)
			{
				codes[i] = DeviceModel.ERR_PARAMETER;
				continue;
			}
			writePosition(wall.no, window, (NET_DVR_VIDEOWALLWINDOWPOSITION) out[i]);
		}
		if (returned != null)
		{
			returned.iValue = n;
		}
		return entries(status, codes);
	}

	private static void writePosition(int wallNo, DeviceModel.Window window, NET_DVR_VIDEOWALLWINDOWPOSITION p)
	{
		p.byEnable = 1;
		p.byWndOperateMode = (byte) window.operateMode;
		p.dwWindowNo = wallNo << 24 | window.no;
		p.dwLayerIndex = window.layer;
		if (window.operateMode == 1)
		{
			p.struResolution.dwXCoordinate = window.x;
			p.struResolution.dwYCoordinate = window.y;
			p.struResolution.dwWidth = window.width;
			p.struResolution.dwHeight = window.height;
			p.dwXCoordinate = window.row;
			p.dwYCoordinate = window.column;
		}
		else
		{
			p.struRect.dwXCoordinate = window.x;
			p.struRect.dwYCoordinate = window.y;
			p.struRect.dwWidth = window.width;
			p.struRect.dwHeight = window.height;
		}
	}

	private static boolean sceneConfigs(DeviceModel.Device d, int count, int[] status, NET_DVR_CONFIG[] cond,
			NET_DVR_CONFIG[] out, INT_PTR returned)
	{
		if (count == -1)
		{
			DeviceModel.Wall wall = d.wall(wallOf(condValue(cond[0])));
			if (wall == null)
			{
				return DeviceModel.fail(DeviceModel.ERR_CHANNEL);
			}
			for (int i = 0; i < wall.scenes.size() && i < out.length; i++)
			{
				writeScene(wall.scenes.get(i), (NET_DVR_WALLSCENECFG) out[i]);
			}
			if (returned != null)
			{
				returned.iValue = wall.scenes.size();
			}
			return DeviceModel.ok();
		}
		int n = Math.min(count, Math.min(cond.length, out.length));
		int[] codes = new int[n];
		for (int i = 0; i < n; i++)
		{
			NET_DVR_VIDEO_WALL_INFO info = (NET_DVR_VIDEO_WALL_INFO) cond[i];
			DeviceModel.Wall wall = d.wall(wallOf(info.dwWindowNo));
			DeviceModel.Scene scene = wall == null ? null : wall.scene(info.dwSceneNo);
			if (scene == null)
			{
				codes[i] = DeviceModel.ERR_PARAMETER;
				continue;
			}
			writeScene(scene, (NET_DVR_WALLSCENECFG) out[i]);
		}
		if (returned != null)
		{
			returned.iValue = n;
		}
		return entries(status, codes);
	}

	private static void writeScene(DeviceModel.Scene scene, NET_DVR_WALLSCENECFG cfg)
	{
		cfg.bySceneIndex = (byte) scene.no;
		cfg.byEnable = (byte) (scene.enabled ? 1 : 0);
		putString(scene.name, cfg.sSceneName);
	}

	/** Current scene of the wall named by cond (command 1745). */
	public boolean NET_DVR_GetDeviceConfig(int userId, int command, NET_DVR_CONFIG cond, NET_DVR_CONFIG out)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			if (command != 1745)
			{
				return DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
			}
			DeviceModel.Wall wall = model.wall(userId, wallOf(condValue(cond)));
			if (wall == null)
			{
				return false;
			}
			((INT_PTR) out).iValue = wall.currentScene;
			return DeviceModel.ok();
		}
	}

	/** Writes scene names and their enabled flag (command 1747). */
	public boolean NET_DVR_SetDeviceConfig(int userId, int command, int count, NET_DVR_CONFIG[] cond, int[] status,
			NET_DVR_CONFIG[] in)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			DeviceModel.Device d = model.device(userId);
			if (d == null)
			{
				return false;
			}
			if (command != 1747)
			{
				return DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
			}
			int n = Math.min(count, Math.min(cond.length, in.length));
			int[] codes = new int[n];
			for (int i = 0; i < n; i++)
			{
				NET_DVR_VIDEO_WALL_INFO info = (NET_DVR_VIDEO_WALL_INFO) cond[i];
				NET_DVR_WALLSCENECFG cfg = (NET_DVR_WALLSCENECFG) in[i];
				DeviceModel.Wall wall = d.wall(wallOf(info.dwWindowNo));
				if (wall == null || !model.setScene(wall, info.dwSceneNo, getString(cfg.sSceneName), cfg.byEnable != 0))
				{
					codes[i] = DeviceModel.ERR_PARAMETER;
				}
			}
			return entries(status, codes);
		}
	}

	/** Opens (byEnable 1 with a wall-only condition), moves or closes windows (command 1736). */
	public boolean NET_DVR_SetDeviceConfigEx(int userId, int command, int count, NET_DVR_CONFIG[] cond,
			NET_DVR_CONFIG[] in, int[] status, int flag, int[] ids)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			DeviceModel.Device d = model.device(userId);
			if (d == null)
			{
				return false;
			}
			if (command != 1736)
			{
				return DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
			}
			int n = Math.min(count, Math.min(cond.length, in.length));
			int[] codes = new int[n];
			for (int i = 0; i < n; i++)
			{
				int id = condValue(cond[i]);
				NET_DVR_VIDEOWALLWINDOWPOSITION p = (NET_DVR_VIDEOWALLWINDOWPOSITION) in[i];
				DeviceModel.Wall wall = d.wall(wallOf(id));
				if (wall == null)
				{
					codes[i] = DeviceModel.ERR_CHANNEL;
					continue;
				}
				DeviceModel.Window template = new DeviceModel.Window();
				template.no = windowOf(id);
				template.operateMode = p.byWndOperateMode;
				NET_DVR_RECTCFG_EX rect = p.byWndOperateMode == 1 ? p.struResolution : p.struRect;
				template.x = rect.dwXCoordinate;
				template.y = rect.dwYCoordinate;
				template.width = rect.dwWidth;
				template.height = rect.dwHeight;
				template.row = p.byWndOperateMode == 1 ? p.dwXCoordinate : 0;
				template.column = p.byWndOperateMode == 1 ? p.dwYCoordinate : 0;
				boolean done;
				if (p.byEnable == 0)
				{
					done = model.closeWindow(wall, template.no);
				}
				else if (template.no == 0)
				{
					int no = model.openWindow(wall, template);
					done = no > 0;
					if (done && ids != null && i < ids.length)
					{
						ids[i] = wall.no << 24 | no;
					}
				}
				else
				{
					done = model.updateWindow(wall, template);
				}
				codes[i] = done ? 0 : DeviceModel.getLastError();
			}
			return entries(status, codes);
		}
	}

	public boolean NET_DVR_GetDVRConfig(int userId, int command, int channel, NET_DVR_CONFIG out)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			DeviceModel.Device d = model.device(userId);
			if (d == null)
			{
				return false;
			}
			// Only three commands are answered and all others fail with not-supported. The SDK's
			// DVR configuration call covers many more commands.
			switch (command)
			{
				case 9006:
				{
					DeviceModel.Wall wall = model.wall(userId, wallOf(channel));
					DeviceModel.Window window = wall == null ? null : wall.window(windowOf(channel));
					if (window == null)
					{
						return DeviceModel.fail(DeviceModel.ERR_CHANNEL);
					}
					NET_DVR_WALLWINPARAM param = (NET_DVR_WALLWINPARAM) out;
					param.byWinMode = (byte) window.split;
					param.byWndShowMode = (byte) window.showMode;
					param.dwAmplifyingSubWndNo = window.amplifySubWindow;
					param.byWndTopKeep = (byte) window.topKeep;
					param.byWndOpenKeep = (byte) window.openKeep;
					return DeviceModel.ok();
				}
				case 1773:
				{
					DeviceModel.Wall wall = model.wall(userId, wallOf(channel));
					if (wall == null)
					{
						return false;
					}
					((INT_PTR) out).iValue = wall.runningPlan;
					return DeviceModel.ok();
				}
				case 1766:
				{
					DeviceModel.Signal signal = d.signal(channel);
					if (signal == null || signal.jointRows == 0)
					{
						return DeviceModel.fail(DeviceModel.ERR_CHANNEL);
					}
					NET_DVR_SIGNAL_JOINT_CFG joint = (NET_DVR_SIGNAL_JOINT_CFG) out;
					joint.byRows = (byte) signal.jointRows;
					joint.byColumns = (byte) signal.jointColumns;
					return DeviceModel.ok();
				}
				default:
					return DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
			}
		}
	}

	/** Split mode and enlarged sub-window of a window (command 9005). */
	public boolean NET_DVR_SetDVRConfig(int userId, int command, int channel, NET_DVR_CONFIG in)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			// Command 9005 is the only one accepted here. The SDK accepts many DVR configuration
			// commands through this call.
			if (command != 9005)
			{
				return DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
			}
			DeviceModel.Wall wall = model.wall(userId, wallOf(channel));
			if (wall == null)
			{
				return false;
			}
			NET_DVR_WALLWINPARAM param = (NET_DVR_WALLWINPARAM) in;
			return model.setWindowParams(wall, windowOf(channel), param.byWinMode & 0xFF, param.byWndShowMode,
					param.dwAmplifyingSubWndNo, param.byWndTopKeep, param.byWndOpenKeep);
		}
	}

	public boolean NET_DVR_GetPlanList(int userId, int channel, NET_DVR_PLAN_LIST list)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			DeviceModel.Device d = model.device(userId);
			if (d == null)
			{
				return false;
			}
			int n = 0;
			for (DeviceModel.Plan plan : d.plans)
			{
				if (n >= list.struPlanCfg.length)
				{
					break;
				}
				// Wall 0 asks for the plans of every wall.
				if (list.byWallNo != 0 && plan.wallNo != list.byWallNo)
				{
					continue;
				}
				NET_DVR_PLAN_CFG cfg = list.struPlanCfg[n++];
				cfg.dwPlanNo = plan.no;
				cfg.byValid = (byte) (plan.valid ? 1 : 0);
				cfg.byWallNo = (byte) plan.wallNo;
				putString(plan.name, cfg.byPlanName);
			}
			list.dwPlanNums = n;
			return DeviceModel.ok();
		}
	}

	// ---------------------------------------------------------------- remote control

	public boolean NET_DVR_RemoteControl(int userId, int command, NET_DVR_CONFIG param)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			DeviceModel.Device d = model.device(userId);
			if (d == null)
			{
				return false;
			}
			// Only the listed control commands are handled and the rest fail with not-supported.
			// The SDK forwards other remote-control commands to the device.
			switch (command)
			{
				case 1625:
				{
					NET_DVR_SCREEN_CONTROL_V41 control = (NET_DVR_SCREEN_CONTROL_V41) param;
					DeviceModel.Wall wall = model.wall(userId, control.byWallNo & 0xFF);
					if (wall == null || !d.ability.has("ScreenControl"))
					{
						return DeviceModel.fail(wall == null ? DeviceModel.ERR_CHANNEL : DeviceModel.ERR_NOT_SUPPORT);
					}
					if (control.dwCommand != 1 && control.dwCommand != 2)
					{
						return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
					}
					NET_DVR_RECTCFG_EX rect = control.struRect;
					return model.setScreenPower(wall, model.displaysIn(d, wall, rect.dwXCoordinate, rect.dwYCoordinate,
							rect.dwWidth, rect.dwHeight), control.dwCommand == 1);
				}
				case 9017:
				case 9018:
				{
					int id = ((INT_PTR) param).iValue;
					DeviceModel.Wall wall = model.wall(userId, wallOf(id));
					return wall != null && model.raiseWindow(wall, windowOf(id), command == 9017);
				}
				case 1737:
				{
					DeviceModel.Wall wall = model.wall(userId, wallOf(((INT_PTR) param).iValue));
					return wall != null && model.closeAllWindows(wall);
				}
				case 1744:
				{
					NET_DVR_SCENE_CONTROL_INFO control = (NET_DVR_SCENE_CONTROL_INFO) param;
					NET_DVR_VIDEO_WALL_INFO info = control.struVideoWallInfo;
					DeviceModel.Wall wall = model.wall(userId, wallOf(info.dwWindowNo));
					return wall != null && model.sceneControl(d, wall, control.dwCmd, info.dwSceneNo,
							wallOf(info.dwDestWallNo), info.dwDestSceneNo);
				}
				case 1617:
				{
					NET_DVR_CONTROL_PARAM control = (NET_DVR_CONTROL_PARAM) param;
					DeviceModel.Wall wall = model.wall(userId, control.wChan);
					if (wall == null)
					{
						return false;
					}
					if (control.dwControlParam != 1 && control.dwControlParam != 2)
					{
						return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
					}
					return model.planControl(d, wall, control.dwPlanNo, control.dwControlParam == 1);
				}
				default:
					return DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
			}
		}
	}

	// ---------------------------------------------------------------- remote-desktop link

	public int NET_DVR_StartRemoteConfig(int userId, int command, NET_DVR_CONFIG cond,
			final RemoteConfigCallback callback, byte[] userData)
	{
		if (command != 9226)
		{
			DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
			return -1;
		}
		return model().openLink(userId, new Runnable()
		{
			@Override
			public void run()
			{
				if (callback != null)
				{
					NET_DVR_STATE state = new NET_DVR_STATE();
					state.dwState = 1002;
					callback.fRemoteConfigCallback(0, state, null);
				}
			}
		});
	}

	public boolean NET_DVR_SendRemoteConfig(int handle, int type, NET_DVR_CONFIG param)
	{
		if (type != 7 || !(param instanceof NET_DVR_SCREEN_CTRL_CMD))
		{
			return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
		}
		NET_DVR_SCREEN_CTRL_CMD cmd = (NET_DVR_SCREEN_CTRL_CMD) param;
		NET_DVR_SCREEN_CTRL_PARAM p = cmd.struScreenCtrlParam;
		String text;
		switch (cmd.byCmdType)
		{
			case 1:
				text = "mouse event=" + p.struMouseParam.byMouseEvent + " x=" + p.struMouseParam.struMousePoint.wX
						+ " y=" + p.struMouseParam.struMousePoint.wY;
				break;
			case 2:
				NET_DVR_MARK_PARAM mark = p.struMarkParam;
				text = "mark event=" + mark.byMarkEvent + " tool=" + mark.byMarkTool + " mouse=" + mark.byMouseEvent
						+ " width=" + mark.byLineWidth + " color=" + (mark.struColor.byRed & 0xFF) + ","
						+ (mark.struColor.byGreen & 0xFF) + "," + (mark.struColor.byBlue & 0xFF) + " x="
						+ mark.struPoint.wX + " y=" + mark.struPoint.wY;
				break;
			case 8:
				text = "media cmd=" + p.struMediaListParam.byOperateCmd;
				break;
			default:
				return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
		}
		// Each command is rendered as a line of text and handed to the model instead of being sent
		// to a device over the remote-configuration link.
		return model().remoteCommand(handle, text);
	}

	public boolean NET_DVR_StopRemoteConfig(int handle)
	{
		return model().closeLink(handle);
	}

	// ---------------------------------------------------------------- decoding onto the wall

	public boolean NET_DVR_MatrixStartDynamic_V41(int userId, int decChan, NET_DVR_PU_STREAM_CFG_V41 cfg)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			DeviceModel.Wall wall = model.wall(userId, wallOf(decChan));
			if (wall == null)
			{
				return false;
			}
			DeviceModel.Source source = readStreamMode(cfg.byStreamMode, cfg.stuDecStreamMode);
			if (source == null)
			{
				return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
			}
			// The decode source is recorded in the model only. Nothing is fetched or decoded,
			// whereas the SDK makes the device start pulling and showing the stream.
			return model.startDecode(wall, windowOf(decChan), Math.max(1, subOf(decChan)), source);
		}
	}

	public boolean NET_DVR_MatrixStopDynamic(int userId, int decChan)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			DeviceModel.Wall wall = model.wall(userId, wallOf(decChan));
			return wall != null && model.stopDecode(wall, windowOf(decChan), Math.max(1, subOf(decChan)));
		}
	}

	public boolean NET_DVR_MatrixGetDecChanEnable(int userId, int decChan, INT_PTR enable)
	{
		DeviceModel model = model();
		synchronized (model)
		{
			DeviceModel.Wall wall = model.wall(userId, wallOf(decChan));
			if (wall == null)
			{
				return false;
			}
			DeviceModel.Source source = model.decode(wall, windowOf(decChan), Math.max(1, subOf(decChan)));
			if (DeviceModel.getLastError() != 0)
			{
				return false;
			}
			enable.iValue = source == null ? 0 : 1;
			return true;
		}
	}

	private static DeviceModel.Source readStreamMode(int streamMode, NET_DVR_DEC_STREAM_MODE mode)
	{
		DeviceModel.Source s = new DeviceModel.Source();
		s.streamMode = streamMode;
		if (streamMode == 2)
		{
			s.url = getString(mode.struUrlInfo.strURL);
			return s.url.isEmpty() ? null : s;
		}
		if (streamMode != 1)
		{
			return null;
		}
		NET_DVR_DEV_CHAN_INFO_EX chan = mode.struDecStreamDev.struDevChanInfo;
		s.address = getString(chan.byAddress);
		s.port = chan.wDVRPort & 0xFFFF;
		s.chanType = chan.byChanType;
		s.channel = chan.dwChannel != 0 ? chan.dwChannel : chan.byChannel & 0xFF;
		s.user = getString(chan.sUserName);
		s.password = getString(chan.sPassword);
		s.transProtocol = chan.byTransProtocol;
		s.transMode = chan.byTransMode;
		s.factoryType = chan.byFactoryType;
		NET_DVR_STREAM_MEDIA_SERVER_CFG media = mode.struDecStreamDev.struStreamMediaSvrCfg;
		s.mediaValid = media.byValid != 0;
		s.mediaAddress = getString(media.byAddress);
		s.mediaPort = media.wDevPort & 0xFFFF;
		s.mediaTransmitType = media.byTransmitType;
		return s;
	}

	private static void writeStreamMode(DeviceModel.Source s, NET_DVR_DEC_STREAM_MODE mode)
	{
		if (s.streamMode == 2)
		{
			mode.struUrlInfo.byEnable = 1;
			putString(s.url, mode.struUrlInfo.strURL);
			return;
		}
		NET_DVR_DEV_CHAN_INFO_EX chan = mode.struDecStreamDev.struDevChanInfo;
		putString(s.address, chan.byAddress);
		chan.wDVRPort = (short) s.port;
		chan.byChanType = (byte) s.chanType;
		chan.dwChannel = s.channel;
		chan.byChannel = (byte) s.channel;
		putString(s.user, chan.sUserName);
		putString(s.password, chan.sPassword);
		chan.byTransProtocol = (byte) s.transProtocol;
		chan.byTransMode = (byte) s.transMode;
		chan.byFactoryType = (byte) s.factoryType;
		NET_DVR_STREAM_MEDIA_SERVER_CFG media = mode.struDecStreamDev.struStreamMediaSvrCfg;
		media.byValid = (byte) (s.mediaValid ? 1 : 0);
		putString(s.mediaAddress, media.byAddress);
		media.wDevPort = (short) s.mediaPort;
		media.byTransmitType = (byte) s.mediaTransmitType;
	}

	// ---------------------------------------------------------------- streams

	/** A stream of the stand-in: a header, then data packets every 40 ms until it is stopped. */
	private final class Stream extends Thread
	{
		final int handle;
		final int userId;
		final int headerType;
		final int dataType;
		final byte[] header;
		final RealPlayCallBack realPlay;
		final PicDataCallback picture;
		volatile boolean stopped;

		Stream(int handle, int userId, String source, int headerType, int dataType, RealPlayCallBack realPlay,
				PicDataCallback picture)
		{
			super("netsdk-stream-" + handle);
			setDaemon(true);
			this.handle = handle;
			this.userId = userId;
			this.headerType = headerType;
			this.dataType = dataType;
			this.header = new byte[40];
			putString(source, header);
			this.realPlay = realPlay;
			this.picture = picture;
		}

		private void deliver(int type, byte[] data)
		{
			if (realPlay != null)
			{
				realPlay.fRealDataCallBack(handle, type, data, data.length);
			}
			else
			{
				picture.fPicDataCallback(handle, type, data, data.length);
			}
		}

		@Override
		public void run()
		{
			try
			{
				// The header is 40 bytes of text holding the serial number and channel, and each
				// packet is 64 bytes of text. The SDK instead delivers encoded stream headers and
				// video data, so consumers that try to decode these bytes as media get no picture.
				deliver(headerType, header);
				int frame = 0;
				while (!stopped)
				{
					byte[] packet = new byte[64];
					putString("frame " + frame++ + " of stream " + handle, packet);
					deliver(dataType, packet);
					Thread.sleep(40);
				}
			}
			catch (InterruptedException e)
			{
				// stopped
			}
			finally
			{
				synchronized (streams)
				{
					streams.remove(handle);
				}
			}
		}
	}

	private int startStream(int userId, int channel, boolean signal, RealPlayCallBack realPlay, PicDataCallback picture)
	{
		DeviceModel model = model();
		String source;
		synchronized (model)
		{
			DeviceModel.Device d = model.device(userId);
			if (d == null)
			{
				return -1;
			}
			boolean valid = signal ? d.signal(channel) != null : channel >= 1 && channel <= d.channels;
			if (!valid)
			{
				DeviceModel.fail(DeviceModel.ERR_CHANNEL);
				return -1;
			}
			source = d.serialNumber + (signal ? " signal " : " channel ") + channel;
		}
		int handle = model.newHandle();
		// Real play: header type 1, data type 2. Picture preview: header type 2, data type 4.
		Stream stream = new Stream(handle, userId, source, realPlay != null ? 1 : 2, realPlay != null ? 2 : 4,
				realPlay, picture);
		synchronized (streams)
		{
			streams.put(handle, stream);
		}
		stream.start();
		DeviceModel.ok();
		return handle;
	}

	private boolean stopStream(int handle)
	{
		Stream stream;
		synchronized (streams)
		{
			stream = streams.remove(handle);
		}
		if (stream == null)
		{
			return DeviceModel.fail(DeviceModel.ERR_ORDER);
		}
		stream.stopped = true;
		stream.interrupt();
		return DeviceModel.ok();
	}

	public int NET_DVR_RealPlay_V40(int userId, NET_DVR_PREVIEWINFO info, RealPlayCallBack callback)
	{
		return startStream(userId, info.lChannel, false, callback, null);
	}

	public int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO info, RealPlayCallBack callback, boolean blocked)
	{
		// The blocked flag is ignored. The stream starts the same way whether or not the caller
		// asked for a blocking request.
		return startStream(userId, info.lChannel, false, callback, null);
	}

	public boolean NET_DVR_StopRealPlay(int handle)
	{
		return stopStream(handle);
	}

	public int NET_DVR_StartPicPreview(int userId, NET_DVR_START_PIC_VIEW_INFO info, PicDataCallback callback)
	{
		return startStream(userId, info.dwSignalIndex, true, null, callback);
	}

	public boolean NET_DVR_StopScreenPic(int handle)
	{
		return stopStream(handle);
	}

	// ---------------------------------------------------------------- capture

	/** A small JPEG picture of the channel, tinted after the device and channel. */
	public boolean NET_DVR_CaptureJPEGPicture_NEW(int userId, int channel, NET_DVR_JPEGPARA para, byte[] buffer,
			int bufferSize, INT_PTR returned)
	{
		DeviceModel model = model();
		String serial;
		synchronized (model)
		{
			DeviceModel.Device d = model.device(userId);
			if (d == null)
			{
				return false;
			}
			if (channel < 1 || channel > d.channels)
			{
				return DeviceModel.fail(DeviceModel.ERR_CHANNEL);
			}
			serial = d.serialNumber;
		}
		// Picture size 0 is CIF, anything else 4CIF.
		int width = para.wPicSize == 0 ? 352 : 704;
		int height = para.wPicSize == 0 ? 288 : 576;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The picture is a flat colour fill with the serial number and channel drawn on it, not a
		// frame from the camera. The quality field of the parameters is ignored, and every size
		// other than 0 gives 704 by 576, while the SDK's size field selects among more
		// resolutions.
		g.setColor(new Color((serial.hashCode() * 31 + channel) & 0xFFFFFF));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.drawString(serial + " " + channel, 8, height / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(image, "jpg", out);
		}
		catch (java.io.IOException e)
		{
			return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
		}
		byte[] jpeg = out.toByteArray();
		if (jpeg.length > Math.min(bufferSize, buffer.length))
		{
			return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
		}
		System.arraycopy(jpeg, 0, buffer, 0, jpeg.length);
		returned.iValue = jpeg.length;
		return DeviceModel.ok();
	}
}
