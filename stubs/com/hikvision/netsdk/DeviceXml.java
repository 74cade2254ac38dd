/*
 * Stand-in for the XML side of the vendor devices (ISAPI requests through NET_DVR_STDXMLConfig and
 * the ability XML of NET_DVR_GetDeviceAbility): builds each answer from the device model
 * (DeviceModel) and the request, and applies what a PUT request sets. Used by both SDK flavours
 * through DeviceModel.isapi / DeviceModel.ability, always with the model locked.
 */
package com.hikvision.netsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeviceXml
{
	private static final Pattern WALL_URL = Pattern.compile("/ISAPI/DisplayDev/VideoWall/(\\d+)/(.*)");
	private static final Pattern AREA_MIRROR = Pattern.compile("area/(\\d+)/mirror");
	private static final Pattern SCENE_INFO = Pattern.compile("scene/(\\d+)/sceneInfo");

	private DeviceXml()
	{
	}

	/** Status text of a failed ISAPI request, as the device hands it back. */
	static String status(String request, int statusCode, String subStatusCode)
	{
		if (request.contains("format=json"))
		{
			return "{\"statusCode\":" + statusCode + ",\"subStatusCode\":\"" + subStatusCode + "\"}";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResponseStatus version=\"2.0\">\n<requestURL>"
				+ request + "</requestURL>\n<statusCode>" + statusCode + "</statusCode>\n<subStatusCode>"
				+ subStatusCode + "</subStatusCode>\n</ResponseStatus>\n";
	}

	/** Status text of the last isapi() call on this thread (null after a success). */
	static final ThreadLocal<String> lastStatus = new ThreadLocal<String>();

	private static String fail(String request, int error, int statusCode, String subStatusCode)
	{
		DeviceModel.setLastError(error);
		lastStatus.set(status(request, statusCode, subStatusCode));
		return null;
	}

	private static String ok(String reply)
	{
		DeviceModel.ok();
		lastStatus.remove();
		return reply;
	}

	/**
	 * Only a handful of ISAPI paths are answered here: the display capabilities, the screen-server
	 * login list, screen power control and a few video-wall paths. Any other request fails with
	 * notSupport, whereas a real device serves many more ISAPI resources.
	 */
	static String isapi(DeviceModel model, DeviceModel.Device d, String request, String body)
	{
		int space = request.indexOf(' ');
		String method = space < 0 ? "GET" : request.substring(0, space);
		String url = request.substring(space + 1).trim();
		String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
		if ("GET".equals(method) && "/ISAPI/DisplayDev/capabilities".equals(path))
		{
			return ok("<DisplayDevCap version=\"2.0\">\n<isSupportCtrlDev>" + d.ability.optBoolean("isSupportCtrlDev")
					+ "</isSupportCtrlDev>\n</DisplayDevCap>\n");
		}
		if ("GET".equals(method) && "/ISAPI/DisplayDev/Auxiliary/ScreenServer/loginCfg".equals(path))
		{
			return ok(screenServers(model, d));
		}
		if ("PUT".equals(method) && "/ISAPI/DisplayDev/ScreenCtrl/control".equals(path))
		{
			return screenControl(model, d, request, body);
		}
		Matcher m = WALL_URL.matcher(path);
		if (m.matches())
		{
			DeviceModel.Wall wall = d.wall(Integer.parseInt(m.group(1)));
			if (wall == null)
			{
				return fail(request, DeviceModel.ERR_CHANNEL, 4, "badParameters");
			}
			String rest = m.group(2);
			if ("GET".equals(method) && "scene/capabilities".equals(rest))
			{
				return ok("<SceneCap version=\"2.0\">\n<maxSceneNums>" + wall.scenes.size() + "</maxSceneNums>\n"
						+ "<isSupportSceneCopy>" + d.ability.optBoolean("isSupportSenceCpy") + "</isSupportSceneCopy>\n"
						+ "<isSupportSceneInfo>" + d.ability.optBoolean("isSupportSceneInfo")
						+ "</isSupportSceneInfo>\n</SceneCap>\n");
			}
			Matcher info = SCENE_INFO.matcher(rest);
			if ("GET".equals(method) && info.matches() && d.ability.optBoolean("isSupportSceneInfo"))
			{
				DeviceModel.Scene scene = wall.scene(Integer.parseInt(info.group(1)));
				if (scene == null || !scene.enabled)
				{
					return fail(request, DeviceModel.ERR_PARAMETER, 4, "invalidScene");
				}
				return ok(sceneInfo(d, wall, scene));
			}
			if ("PUT".equals(method) && "mirror".equals(rest) && d.ability.optBoolean("isSupportVideoWallsMirror"))
			{
				return model.setMirror(wall, 0, body) ? ok("") : fail(request, DeviceModel.ERR_PARAMETER, 4,
						"badParameters");
			}
			Matcher area = AREA_MIRROR.matcher(rest);
			if ("PUT".equals(method) && area.matches() && d.ability.optBoolean("isSupportVideoWallAreaMirror"))
			{
				return model.setMirror(wall, Integer.parseInt(area.group(1)), body) ? ok("")
						: fail(request, DeviceModel.ERR_PARAMETER, 4, "badParameters");
			}
			if ("PUT".equals(method) && "windows/winNoDisplay".equals(rest)
					&& d.ability.optBoolean("isSupportWinNoDisplay"))
			{
				String enable = tag(body, "enableDisplay");
				if (enable == null)
				{
					return fail(request, DeviceModel.ERR_PARAMETER, 5, "badXmlContent");
				}
				model.setWindowNoDisplay(wall, Boolean.parseBoolean(enable));
				return ok("");
			}
		}
		return fail(request, DeviceModel.ERR_NOT_SUPPORT, 4, "notSupport");
	}

	/** Windows of a scene (the live ones for the current scene) as the sceneInfo JSON. */
	private static String sceneInfo(DeviceModel.Device d, DeviceModel.Wall wall, DeviceModel.Scene scene)
	{
		try
		{
			JSONArray list = new JSONArray();
			for (DeviceModel.Window w : scene.no == wall.currentScene ? wall.windows : scene.windows)
			{
				JSONObject rect = new JSONObject().put("Coordinate", new JSONObject().put("x", w.x).put("y", w.y))
						.put("width", w.width).put("height", w.height);
				list.put(new JSONObject().put("sceneWindow", new JSONObject().put("id", w.no)
						.put("layerIdx", w.layer).put("wndOperateMode", "uniformCoordinate").put("Rect", rect)));
			}
			JSONObject wallRect = new JSONObject().put("width", wall.columns * d.ability.optInt("windowBaseX", 1920))
					.put("height", wall.rows * d.ability.optInt("windowBaseY", 1920));
			return new JSONObject().put("wallSceneInfo", new JSONObject().put("wallRect", wallRect)
					.put("SceneWindowList", list)).toString();
		}
		catch (org.json.JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Login settings of the screen servers of the device's input signals. */
	private static String screenServers(DeviceModel model, DeviceModel.Device d)
	{
		StringBuilder xml = new StringBuilder("<ServerLoginCfgList version=\"2.0\">\n");
		int id = 1;
		for (DeviceModel.Signal signal : d.signals)
		{
			DeviceModel.Device server = signal.screenServerPort == 0 ? null
					: model.device(d.address, signal.screenServerPort);
			if (server == null)
			{
				continue;
			}
			xml.append("<ServerLoginCfg>\n<id>").append(id++).append("</id>\n<ipVersion>v4</ipVersion>\n<ipAddress>")
					.append(server.address).append("</ipAddress>\n<portNo>").append(server.port)
					.append("</portNo>\n<userName>").append(server.user).append("</userName>\n<password>")
					.append(server.password).append("</password>\n<inputNo>").append(signal.no)
					.append("</inputNo>\n</ServerLoginCfg>\n");
		}
		return xml.append("</ServerLoginCfgList>\n").toString();
	}

	private static String screenControl(DeviceModel model, DeviceModel.Device d, String request, String body)
	{
		String command = tag(body, "command");
		String wallNo = tag(body, "wallNo");
		DeviceModel.Wall wall = wallNo == null ? null : d.wall(Integer.parseInt(wallNo.trim()));
		if (command == null || wall == null)
		{
			return fail(request, DeviceModel.ERR_PARAMETER, 4, "badParameters");
		}
		List<Integer> displays = model.displaysIn(d, wall, intTag(body, "x"), intTag(body, "y"),
				intTag(body, "width"), intTag(body, "height"));
		if (!model.setScreenPower(wall, displays, "open".equals(command.trim())))
		{
			return fail(request, DeviceModel.ERR_PARAMETER, 4, "badParameters");
		}
		return ok("");
	}

	private static String tag(String xml, String name)
	{
		if (xml == null)
		{
			return null;
		}
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static int intTag(String xml, String name)
	{
		String value = tag(xml, name);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	// ---------------------------------------------------------------- ability XML

	static String ability(DeviceModel.Device d, int type, String input)
	{
		// Only four ability types get an answer. Every other type sets not-supported and returns
		// null, unlike a real device, which reports far more ability kinds.
		switch (type)
		{
			case 530:
				if (d.walls.isEmpty())
				{
					break;
				}
				return abilityOk(videoWallAbility(d));
			case 16:
				if (!d.ability.has("serialStart"))
				{
					break;
				}
				return abilityOk("<SerialAbility version=\"2.0\">\n<RS232>\n<RS232Entry>\n<startSerialNo>"
						+ d.ability.optInt("serialStart") + "</startSerialNo>\n</RS232Entry>\n</RS232>\n</SerialAbility>\n");
			case 609:
				if (d.walls.isEmpty())
				{
					break;
				}
				return abilityOk(localInputs(d));
			case 15:
				String channel = tag(input, "channelNO");
				if (d.channels == 0)
				{
					break;
				}
				int no = channel == null ? 0 : Integer.parseInt(channel.trim());
				if (no < 1 || no > d.channels)
				{
					DeviceModel.setLastError(DeviceModel.ERR_CHANNEL);
					return null;
				}
				return abilityOk("<JpegCaptureAbility version=\"2.0\">\n<channelNO>" + no + "</channelNO>\n"
						+ "<ManualCapture>\n<ResolutionEntry>\n<index>0</index>\n<name>CIF</name>\n</ResolutionEntry>\n"
						+ "<ResolutionEntry>\n<index>2</index>\n<name>4CIF</name>\n</ResolutionEntry>\n"
						+ "</ManualCapture>\n</JpegCaptureAbility>\n");
			default:
				break;
		}
		DeviceModel.setLastError(DeviceModel.ERR_NOT_SUPPORT);
		return null;
	}

	private static String abilityOk(String xml)
	{
		DeviceModel.ok();
		return xml;
	}

	/** Keys of the ability object that are not elements of the video-wall ability XML. */
	private static final String[] NOT_WALL_ABILITY = {"windowMode", "planNo", "sceneNums", "serialStart",
			"isSupportCtrlDev", "isSupportSceneInfo"};

	private static String videoWallAbility(DeviceModel.Device d)
	{
		int from = Integer.MAX_VALUE;
		int to = 0;
		for (DeviceModel.Wall wall : d.walls)
		{
			from = Math.min(from, wall.no);
			to = Math.max(to, wall.no);
		}
		StringBuilder xml = new StringBuilder("<VideoWallAbility version=\"2.0\">\n");
		xml.append("<wallNo min=\"").append(from).append("\" max=\"").append(to).append("\"/>\n");
		xml.append("<windowMode opt=\"").append(d.ability.optString("windowMode", "1")).append("\"/>\n");
		JSONArray plan = d.ability.optJSONArray("planNo");
		if (plan != null)
		{
			xml.append("<planNo min=\"").append(plan.optInt(0)).append("\" max=\"").append(plan.optInt(1))
					.append("\"/>\n");
		}
		Map<String, Object> rest = new LinkedHashMap<String, Object>();
		Iterator<String> keys = d.ability.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			if (!java.util.Arrays.asList(NOT_WALL_ABILITY).contains(key))
			{
				rest.put(key, d.ability.opt(key));
			}
		}
		appendElements(xml, rest);
		return xml.append("</VideoWallAbility>\n").toString();
	}

	/** Plain values become one element each, objects become elements holding their members. */
	private static void appendElements(StringBuilder xml, Map<String, Object> values)
	{
		for (Map.Entry<String, Object> e : values.entrySet())
		{
			xml.append('<').append(e.getKey()).append('>');
			if (e.getValue() instanceof JSONObject)
			{
				JSONObject object = (JSONObject) e.getValue();
				Map<String, Object> members = new LinkedHashMap<String, Object>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext())
				{
					String key = keys.next();
					members.put(key, object.opt(key));
				}
				xml.append('\n');
				appendElements(xml, members);
			}
			else
			{
				xml.append(e.getValue());
			}
			xml.append("</").append(e.getKey()).append(">\n");
		}
	}

	/** Local inputs grouped by their kind (the name up to the first space), first and last number. */
	private static String localInputs(DeviceModel.Device d)
	{
		Map<String, int[]> kinds = new LinkedHashMap<String, int[]>();
		for (DeviceModel.Signal signal : d.signals)
		{
			if (signal.sourcePort != 0)
			{
				continue;
			}
			String kind = signal.name.split(" ")[0];
			int[] range = kinds.get(kind);
			if (range == null)
			{
				kinds.put(kind, new int[] {signal.no, signal.no});
			}
			else
			{
				range[0] = Math.min(range[0], signal.no);
				range[1] = Math.max(range[1], signal.no);
			}
		}
		StringBuilder xml = new StringBuilder("<DecoderAbility version=\"2.0\">\n<SupportLocalInputDec>\n<enable>true</enable>\n");
		for (Map.Entry<String, int[]> e : kinds.entrySet())
		{
			xml.append('<').append(e.getKey()).append(" min=\"").append(e.getValue()[0]).append("\" max=\"")
					.append(e.getValue()[1]).append("\"/>\n");
		}
		return xml.append("</SupportLocalInputDec>\n</DecoderAbility>\n").toString();
	}
}
