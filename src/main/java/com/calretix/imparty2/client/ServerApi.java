/*
 * Static client for the chat server's HTTP endpoints. Each method builds an HttpRequest against
 * the base URL, adds form parameters or a JSON body, runs it synchronously and parses the JSON
 * reply. Most calls send the shared auth header, so setAuthToken must come first. Almost every
 * reply goes through checkSession, which tells the SessionListener when the server reports
 * no_login. Failures, whether no reply or bad JSON, are printed and become null, false or an empty
 * list instead of exceptions.
 */
package com.calretix.imparty2.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import com.calretix.json.JsonArray;
import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;
import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.data.Message;

public class ServerApi {

	public interface SessionListener {
		public void onNoLogin();		
	}	
	
    /**
     * Only one listener is held. A new call to setSessionListener replaces it, and null turns off
     * no_login notification.
     */
    private static SessionListener sessionListener;
	
	public static void setSessionListener(SessionListener listener) {
		sessionListener = listener;
	}
	
	
	private static final String server = System.getProperty("imparty.server", "https://api.chatservice.example/v1");
	
	/**
	 * Null until setAuthToken runs. Each request adds whatever token was set last, so changing it
	 * affects all later calls.
	 */
	private static Header authHeader;
	
	public static void setAuthToken(String authToken) {
		authHeader = new BasicHeader("Auth", authToken);
	}
	
	/**
	 * Example: {"result":"error","message":"no_login"} calls onNoLogin and returns false. With no
	 * listener set, the same reply returns true. Replies that do not parse also return true.
	 * Callers ignore the result and do their own null checks.
	 */
	private static boolean checkSession(String response) {
		if (response == null) return false;
		try {
			JsonObject json = new JsonObject(response);
			if (json.getString("result").equals("error") && 
				json.getString("message").equals("no_login") &&
				sessionListener != null
			) {
				sessionListener.onNoLogin();
				return false;
			}
		} catch (JsonException e) {	
			// Responses that are not a JSON object do not indicate a lost session.
		}
		return true;
	}	

	
	/**
	 * Returns the parsed reply unchanged. It returns null both when no reply arrives and when the
	 * reply is not a JSON object.
	 */
	public static JsonObject getToken(String providerId, String user, String password) {
		HttpRequest request = new HttpRequest(server + "/get_token.php");
		request.addHeader(authHeader);
		request.addParam("provider", providerId);
		request.addParam("username", user);
		request.addParam("hash", password);
		String response = request.execute();
		checkSession(response);
		if (response == null) return null;
		try {			
			return new JsonObject(response);			
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Sends no auth header, since the token travels as a parameter, and never calls checkSession.
	 * Returns an AccountInfo filled by readJson, or null on no reply or a parse error.
	 */
	public static AccountInfo login(String user, String authToken, String deviceId) {
		HttpRequest request = new HttpRequest(server + "/login.php");
		request.addParam("user", user);
		request.addParam("device", deviceId);
		request.addParam("token", authToken);
		String response = request.execute();
		if (response == null) return null;
		try {
			JsonObject json = new JsonObject(response);
			AccountInfo account = new AccountInfo();
			account.readJson(json);
			return account;
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * True only when result is exactly "ok". Any other value, no reply or bad JSON gives false.
     */
    public static boolean addAccount(String providerId, String user, String password) {
        HttpRequest request = new HttpRequest(server + "/add_account.php");
        request.addHeader(authHeader);
        request.addParam("provider", providerId);
        request.addParam("username", user);
        request.addParam("hash", password);
        String response = request.execute();
        checkSession(response);        
        if (response == null) return false;
        try {            
            JsonObject json = new JsonObject(response);
            return json.getString("result").equals("ok");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return false;
    }	

    /**
     * Unlike addAccount, this reads result as a boolean instead of comparing it with "ok".
     */
    public static boolean removeAccount(String providerId, String user) {
        HttpRequest request = new HttpRequest(server + "/remove_account.php");
        request.addHeader(authHeader);
        request.addParam("provider", providerId);
        request.addParam("username", user);
        String response = request.execute();
        checkSession(response);        
        if (response == null) return false;
        try {            
            JsonObject json = new JsonObject(response);
            return json.getBoolean("result");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return false;
    }   
	
	/**
	 * Changes the caller's own avatar. Success needs result "ok".
	 */
	public static boolean setAvatar(String avatar) {
        HttpRequest request = new HttpRequest(server + "/edit_profile.php");
        request.addHeader(authHeader);
        request.addParam("avatar", avatar);
        String response = request.execute();
        checkSession(response);     		
        if (response == null) return false;
        try {            
            JsonObject json = new JsonObject(response);
            return json.getString("result").equals("ok");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return false;		
	}
	
	/**
	 * Sends the push registration id under "user", beside the push protocol and the device.
	 */
	public static boolean registerProtocol(String pushId, String protocol, String deviceId, String deviceName) {
		HttpRequest request = new HttpRequest(server + "/protocol.php");
		request.addHeader(authHeader);
		request.addParam("user", pushId);
		request.addParam("protocol", protocol);
		request.addParam("device", deviceId);
		request.addParam("deviceName", deviceName);
		String response = request.execute();
		checkSession(response);		
		if (response == null) return false;
		try {
			JsonObject json = new JsonObject(response);
			return json.getString("result").equals("ok");
		} catch (JsonException e) {
			e.printStackTrace();
		}	
		return false;
	}	
	
	/**
	 * Wraps the one message in a list so single and batch sends share one request format and the
	 * same summary result.
	 */
	public static JsonArray sendMessage(Message message) {
		List<Message> list = new ArrayList<Message>();
		list.add(message);
		return sendMessages(list);
	}	
	
	/**
	 * Sends every message in one request body. Returns the reply's "summary" array, or null when
	 * there is no reply or either the request or the reply fails to encode or parse.
	 */
	public static JsonArray sendMessages(List<Message> messages) {
		String response;
		try {
		    JsonArray messagesJson = new JsonArray();	    
		    for (Message message : messages) {
		        JsonObject messageJson = new JsonObject();
		        messageJson.put("_id", message.id);
		        messageJson.put("contact", message.contact);
		        // The text is URL-encoded before it goes into JSON, so "hi there" is sent as
		        // "hi+there".
		        messageJson.put("content", URLEncoder.encode(message.text, "UTF8"));
		        messagesJson.put(messageJson);
		    }	
    		HttpRequest request = new HttpRequest(server + "/send.php");
    		request.addHeader(authHeader);
    		request.setBody(messagesJson.toString());
    		response = request.execute();
    		checkSession(response);    		
    		if (response == null) return null;
    	    JsonObject json = new JsonObject(response);
    	    return json.getJsonArray("summary"); 			
		} catch (JsonException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	/**
	 * Never returns null. No reply, a non-"ok" result or a parse error all give an empty list, and
	 * an error partway through keeps the messages already read.
	 */
	public static List<Message> receiveMessages() {		
		List<Message> messages = new ArrayList<Message>();
		HttpRequest request = new HttpRequest(server + "/recv.php");
		request.addHeader(authHeader);
		String response = request.execute();
		checkSession(response);		
		if (response != null) {
			try {
				JsonObject json = new JsonObject(response);
				if (json.getString("result").equals("ok")) {
					JsonArray messagesJson = json.getJsonArray("messages");	
					for (int i = 0; i < messagesJson.length(); i++) {						
						JsonObject messageJson = messagesJson.getJsonObject(i);
						Message message = Message.fromJson(messageJson);
						messages.add(message);						
					}
				}
			} catch (JsonException e) {
				e.printStackTrace();
			}			
		}
		return messages;		
	}
	
    /**
     * Unlike most calls here, it parses the reply with no null check. Returns result as a boolean,
     * or false on a parse error.
     */
    public static boolean markDelivered(String contact, String messageId) {
		boolean delivered = false;
        HttpRequest request = new HttpRequest(server + "/deliver.php");
        request.addHeader(authHeader);
		request.addParam("contact", contact);
		request.addParam("id", messageId);
		String response = request.execute();
		checkSession(response);		
		try {            
            JsonObject json = new JsonObject(response);
            delivered = json.getBoolean("result");
        } catch (JsonException e) {
            e.printStackTrace();
        }
		return delivered;
	}

	/**
	 * Confirms many messages in one request body of contact and id pairs. A message whose JSON
	 * fails to build is left out of the request.
	 */
	public static boolean markDeliveredAll(List<Message> messages) {
		boolean allDelivered = false;
        JsonArray messagesJson = new JsonArray();            
        for (Message message : messages) {
		    JsonObject messageJson = new JsonObject();			
			try {
                messageJson.put("contact", message.contact);
                messageJson.put("id", message.id);
                messagesJson.put(messageJson);
			} catch (JsonException e) {
				e.printStackTrace();
			}			
		}
        HttpRequest request = new HttpRequest(server + "/deliver.php");
        request.addHeader(authHeader);
        request.setBody(messagesJson.toString());
        String response = request.execute();
        checkSession(response);
        if (response != null) {
            try {
                // The reply's result maps keys to booleans. Example: {"a":true,"b":false} gives
                // false. An empty map leaves delivered true.
                JsonObject json = new JsonObject(response).getJsonObject("result");
                boolean delivered = true;
                for (String id : json.keySet()) {
                    if (!json.getBoolean(id)) {
                    	delivered = false;
                    }
                }                    
                allDelivered = delivered;
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }			
		return allDelivered;
	}
	
	/**
	 * Builds ContactDetails from the whole reply object. Returns null on no reply or a parse
	 * error.
	 */
	public static ContactDetails getUser(String contact) {
	    HttpRequest request = new HttpRequest(server + "/get_user.php");
	    request.addHeader(authHeader);
	    request.addParam("username", contact);
	    String response = request.execute();	    
	    checkSession(response);
        if (response != null) {
            try {
            	JsonObject json = new JsonObject(response);
            	return ContactDetails.fromJson(json);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }	    	
	    return null;
	}
	
	/**
	 * Sends presence to the single recipient given in "to". True only on result "ok".
	 */
	public static boolean setPresence(String presence, String to) {
		HttpRequest request = new HttpRequest(server + "/set_presence.php");
		request.addHeader(authHeader);
		request.addParam("presence", presence);
		request.addParam("to", to);
		String response = request.execute();
		checkSession(response);		
		if (response != null) {
			try {
				JsonObject json = new JsonObject(response);
				return json.getString("result").equals("ok");
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}   
		return false;
	}
	
	/**
	 * Creates a group from a title and an avatar. Success needs result "ok".
	 */
	public static boolean createGroup(String subject, String avatar) {
		HttpRequest request = new HttpRequest(server + "/create_group.php");
		request.addHeader(authHeader);		
		request.addParam("title", subject);
		request.addParam("avatar", avatar);
		String response = request.execute();
		checkSession(response);		
		if (response != null) {
			try {
				JsonObject json = new JsonObject(response);
				return json.getString("result").equals("ok");
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}   		
		return false;
	}
	
	
	/**
	 * Fetches one page of contacts for the account's provider. Returns null on no reply or a parse
	 * error, never a partial page.
	 */
	public static SyncPage sync(SyncAccount account, String pageId) {
		SyncPage result = new SyncPage();
		HttpRequest request = new HttpRequest(server + "/sync.php");
		request.addHeader(authHeader);
		request.addParam("account", account.account);
		request.addParam("provider", account.provider);
		request.addParam("next_page", pageId);
		String response = request.execute();
		checkSession(response);		
		if (response != null) {
			try {
				JsonObject json = new JsonObject(response);
				// nextPage is null when the reply has no next_page.
				result.nextPage = json.optString("next_page", null);
				JsonArray contactsJson = json.getJsonArray("list");
				for (int i = 0; i < contactsJson.length(); i++) {
					JsonObject contactJson = contactsJson.getJsonObject(i);
					Contact contact = new Contact();
					contact.readJson(contactJson);
					result.contacts.add(contact);
				}				
			} catch (JsonException e) {
				e.printStackTrace();
				return null;
			}
		} else return null;
		return result;
	}

	/**
	 * Posts the contacts array as the body and expects a bare JSON array back, not an object.
	 * Every returned contact gets joinedService = 1, and a parse error returns null.
	 */
	public static List<Contact> syncContacts(JsonArray contactsJson) {		
		List<Contact> contacts = new ArrayList<Contact>();
		HttpRequest request = new HttpRequest(server + "/sync.php");
		request.addHeader(authHeader);
		request.setBody(contactsJson.toString());
		String response = request.execute();
		checkSession(response);
		try {
			JsonArray json = new JsonArray(response);				
			for (int i = 0; i < json.length(); i++) {
				Contact contact = new Contact();
				JsonObject contactJson = json.getJsonObject(i);
				contact.readJson(contactJson);
				contact.joinedService = 1;									
				contacts.add(contact);
			}
		} catch (JsonException e) {
			e.printStackTrace();
			return null;
		}
		return contacts;
	}	
	
	/**
	 * Uses the group id as "gid" and the participant as "uid". As in removeParticipant and the
	 * group edits below, the reply is parsed without a null check.
	 */
	public static boolean addParticipant(String group, String participant) {
        HttpRequest request = new HttpRequest(server + "/add_participant.php");
        request.addHeader(authHeader);
		request.addParam("gid", group);
		request.addParam("uid", participant);
		String response = request.execute();
		checkSession(response);		
        boolean result = false;
		try {
            JsonObject json = new JsonObject(response);
            result = json.getString("result").equals("ok");
        } catch (JsonException e) {
            e.printStackTrace();
        }
		return result;
	}	
	
    public static boolean removeParticipant(String group, String participant) {
        HttpRequest request = new HttpRequest(server + "/remove_participant.php");
        request.addHeader(authHeader);
        request.addParam("gid", group);
        request.addParam("uid", participant);
        String response = request.execute();
        checkSession(response);      
        boolean result = false;
        try {
            JsonObject json = new JsonObject(response);
            result = json.getString("result").equals("ok");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return result;
    }   	
	
	/**
	 * Uses the same endpoint as setAvatar. The extra "where" parameter points the change at the
	 * group instead of the caller.
	 */
	public static boolean setGroupAvatar(String group, String avatar) {
        HttpRequest request = new HttpRequest(server + "/edit_profile.php");
        request.addHeader(authHeader);
		request.addParam("where", group);
		request.addParam("avatar", avatar);
		String response = request.execute();
		checkSession(response);		
        boolean result = false;
		try {
            JsonObject json = new JsonObject(response);
            result = json.getString("result").equals("ok");
        } catch (JsonException e) {
            e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * Same endpoint, with "where" set to the group and the new status.
	 */
	public static boolean setGroupStatus(String group, String status) {
        HttpRequest request = new HttpRequest(server + "/edit_profile.php");
        request.addHeader(authHeader);
		request.addParam("where", group);
		request.addParam("status", status);
		String response = request.execute();
		checkSession(response);		
        boolean result = false;
		try {
            JsonObject json = new JsonObject(response);
            result = json.getString("result").equals("ok");
        } catch (JsonException e) {
            e.printStackTrace();
        }
		return result;
	}	
	
	/**
	 * With no "where", the status change applies to the caller's own profile.
	 */
	public static boolean setStatus(String status) {
        HttpRequest request = new HttpRequest(server + "/edit_profile.php");
        request.addHeader(authHeader);
		request.addParam("status", status);
		String response = request.execute();
		checkSession(response);		
        boolean result = false;
		try {
            JsonObject json = new JsonObject(response);
            result = json.getString("result").equals("ok");
        } catch (JsonException e) {
            e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * Sets the caller's display name through the same profile endpoint.
	 */
	public static boolean setName(String name) {
        HttpRequest request = new HttpRequest(server + "/edit_profile.php");
        request.addHeader(authHeader);
		request.addParam("name", name);
		String response = request.execute();
		checkSession(response);		
        boolean result = false;
		try {
            JsonObject json = new JsonObject(response);
            result = json.getString("result").equals("ok");
        } catch (JsonException e) {
            e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * Posts gid, uid and mode "1" to the profile endpoint. Success needs result "ok".
	 */
	public static boolean makeAdmin(String group, String contact) {
        HttpRequest request = new HttpRequest(server + "/edit_profile.php");
        request.addHeader(authHeader);
		request.addParam("gid", group);	
		request.addParam("uid", contact);
		request.addParam("mode", "1");
		String response = request.execute();
		checkSession(response);		
        boolean result = false;
		try {
            JsonObject json = new JsonObject(response);
            result = json.getString("result").equals("ok");
        } catch (JsonException e) {
            e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * Sends no auth header. The action is picked by the "?send" query on the URL. Returns a
	 * ClientResponse, or null on no reply or a parse error.
	 */
	public static ClientResponse sendSms(String countryCode, String phone) {
		try {
		    JsonObject json = new JsonObject();	
		    json.put("cc", countryCode);
		    json.put("phone", phone);
            HttpRequest request = new HttpRequest(server + "/sms.php?send");
			request.setBody(json.toString());			
			String response = request.execute();
			checkSession(response);		
			if (response != null) return ClientResponse.fromJson(new JsonObject(response));				
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the raw reply text without parsing it. It stays empty only when building the request
	 * body throws.
	 */
	public static String validateCode(String code, JsonObject extras) {
		String response = "";
		try {
			JsonObject json = new JsonObject();	
			json.put("code", code);
			json.put("extras", extras);
            HttpRequest request = new HttpRequest(server + "/sms.php?validate");
			request.setBody(json.toString());
			response = request.execute();
			checkSession(response);			
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return response;
	}	
	
	/**
	 * Reads a fixed file outside the versioned API path, with no auth header and no session check.
	 * Returns null on no reply or bad JSON.
	 */
	public static VersionInfo getVersions() {
		VersionInfo result = null;
		try {
			HttpRequest request = new HttpRequest(System.getProperty("imparty.versions", "https://api.chatservice.example/files/versions.json"));
			String response = request.execute();
			if (response != null) {
				JsonObject json = new JsonObject(response);
				result = VersionInfo.fromJson(json);
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
