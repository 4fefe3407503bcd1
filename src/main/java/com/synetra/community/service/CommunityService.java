/*
 * Queues community changes for upload and loads community categories and profiles from the server.
 * Edits and bulk actions become Submission records labelled "queue" and pushed onto a caller's
 * UploadQueue, one per profile for bulk actions, while createLocalCommunity builds a pending
 * CommunityItem and hands it straight to the listener. fetchCategories and fetchProfiles run an
 * ApiRequestTask whose post-execute step parses the JSON reply into CommunityOption or
 * CommunityItem lists. Results, errors and busy state all go to the one ServiceCallback set
 * through setListener.
 */
package com.synetra.community.service;

import com.synetra.community.api.ApiEndpoint;
import com.synetra.community.api.ApiParams;
import com.synetra.community.api.ApiRequestTask;
import com.synetra.community.api.ApiUrl;
import com.synetra.community.communities.CommunityItem;
import com.synetra.community.communities.CommunityOption;
import com.synetra.community.communities.ItemAction;
import com.synetra.community.communities.MessageStatus;
import com.synetra.community.util.AppUtils;
import app.file.UploadQueue;
import app.model3.Submission;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityService
{
	/**
	 * Null until the first non-null reply that parses as JSON; later loads clear and refill this
	 * same list, so a reference taken from getOptions stays current.
	 */
	private ArrayList<CommunityOption> options;
	
	/**
	 * Single receiver for every result and error; each use checks for null, so callbacks are
	 * dropped until setListener runs.
	 */
	private ServiceCallback listener;
	
	public interface ServiceCallback
	{
		void onQueueChanged(boolean status);
		void onError();
		void onProfilesLoaded(ArrayList<CommunityItem> profiles, String filter,
		      boolean increment);
		void onCreated(String action, CommunityItem profile, int size);
	}
	
	public void setListener(ServiceCallback listener)
	{
		this.listener = listener;
	}
	
	public ServiceCallback getListener()
	{
		return listener;
	}
	
	public ArrayList<CommunityOption> getOptions()
	{
		return options;
	}
	
	/**
	 * Bulk actions name their target only by its ref; a null profile gives an empty map.
	 */
	private HashMap<String, String> buildRefMap(CommunityItem profile)
	{
		HashMap<String, String> map = new HashMap<>();
		if(profile != null)
			map.put("ref", profile.getName());
		
		return map;
	}
	
	/**
	 * Only add and edit positions produce fields; any other position, or a null profile, gives an
	 * empty map. Fields are read back in the layout createLocalCommunity stores: title as name,
	 * url as description, kind as category and note as verify.
	 */
	private HashMap<String, String> buildEditMap(CommunityItem profile)
	{
		HashMap<String, String> map = new HashMap<>();
		if(profile != null)
		{
			if(profile.getPosition() == ItemAction.add.getCode() || profile
			      .getPosition() == ItemAction.edit.getCode())
			{
				// only an edit refers to an existing community
				if(profile.getPosition() == ItemAction.edit.getCode())
					map.put("ref", profile.getName());
					
				map.put("name", profile.getTitle());
				map.put("description", profile.getUrl());
				map.put("category", profile.getKind());
				map.put("verify", profile.getNote());
			}
		}
		
		return map;
	}
		
	/**
	 * Any code other than add or edit yields an empty string.
	 */
	private String actionName(int code)
	{
		String action = "";
		if(code == ItemAction.add.getCode())
			action = "add";
		else if(code == ItemAction.edit.getCode())
			action = "edit";
			
		return action;
	}
	
    /**
     * Stores the caller's label in the response field and the action name in the description. A
     * null profile throws before enqueue so nothing is queued, and a null queue is skipped.
     */
    public void addProfileAction(UploadQueue queue, String label, CommunityItem profile)
    {
		try
		{	
	        if(queue != null)
	        {
			    Submission submission = new Submission();
			    submission.setUrl("communityprofile");
			    submission.setSuccess(false);
			    submission.setSession("");
				submission.setName(profile.getName());
				submission.setContentType(profile.getNote());
				submission.setResponse(label);
				submission.setDescription(actionName(profile.getPosition()));
				submission.setLabel("queue");
				submission.setAttempts(0);
				submission.setParams(buildEditMap(profile));
				queue.enqueue(submission);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the action word to a label, for example "delete" to "deletecommunity", and queues one
	 * submission per profile carrying only its ref. An unknown action leaves label null and queues
	 * nothing; a null action throws in the switch and is only printed.
	 */
	public void addBulkAction(UploadQueue queue, String action, ArrayList<CommunityItem>
	       profiles)
	{
		try
		{
			String label = null;
			switch(action)
			{
				case "leave":
					label = "leavecommunity";
					break;
					
				case "delete":
					label = "deletecommunity";
					break;
						
				case "draft":
					label = "draftcommunity";
					break;
					
				case "complete":
					label = "completecommunity";
					break;
					
				case "approve":
					label = "approvecommunity";
					break;
			}
			
			if(label != null && queue != null)
			{
				// If a profile in the middle of the list throws, the ones before it are already
				// enqueued.
				for(CommunityItem profile: profiles)
				{
				    Submission submission = new Submission();
	
				    submission.setUrl("communityprofile");
				    submission.setSuccess(false);
				    submission.setSession("");
					submission.setName(profile.getName());
					submission.setContentType(profile.getNote());
					submission.setResponse(label);
					submission.setDescription(action);
					submission.setLabel("queue");
					submission.setAttempts(0);
					submission.setParams(buildRefMap(profile));
					queue.enqueue(submission);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the item in memory only, marks it pending and gives it to onCreated with the label
	 * and size. The status string fills both status and type, the date is the timestamp in
	 * decimal, and only the add position gets the avatar as thumbnail and the founder role.
	 * description is stored through setUrl, category through setKind and kind through setCategory,
	 * the same fields parseProfiles fills from the server.
	 */
	public void createLocalCommunity(String avatar, String label, String name, String title,
	       String description, String category, String kind, int position, long timestamp,
		   String verify, String categoryName, String type, int size, String status)
	{
		try
		{
			CommunityItem profile = new CommunityItem();
			profile.setName(name);
			profile.setTitle(title);
			profile.setUrl(description);
			profile.setKind(category);
			profile.setCategory(kind);
			profile.setPosition(position);
			profile.setTimestamp(timestamp);
			profile.setOwnerName(categoryName);
			profile.setSummary(type);
			profile.setCount(MessageStatus.pending.getCode());
			profile.setNote(verify);
			profile.setStatus(status);
			profile.setType(status);
			profile.setDate(String.valueOf(timestamp));
			if(profile.getPosition() == ItemAction.add.getCode())
			{
				profile.setThumbnail(avatar);
				profile.setRole("founder");
			}
			
			if(getListener() != null)
				getListener().onCreated(label, profile, size);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void addCommunity(String logo, String name, String title, String description,
	       String category, String categoryName, int position, long timestamp, String
		   verify, String mediaUrl, String url, int size)
	{
		try
		{
			// Status is always Active. The label is "editcommunity" only when position equals the
			// edit code; any other position, add included, gives "newcommunity".
			String status = "Active";
			String label = position == ItemAction.add.getCode() || position !=
			       ItemAction.edit.getCode() ? "newcommunity" : "editcommunity";
			// Arguments line up by position, so categoryName fills the kind slot, mediaUrl the
			// categoryName slot and url the type slot.
			createLocalCommunity(logo, label, name, title, description, category,
			       categoryName, position, timestamp, verify, mediaUrl, url, size,
				   status);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Accepts only status "1"; any other status leaves the options cleared. Null output reports
	 * onError and keeps the old options, and malformed JSON throws before the clear, also leaving
	 * them untouched. Success sends no callback of its own; the caller learns of it through
	 * onQueueChanged(false).
	 */
	private synchronized void parseCategories(String output)
	{
		try
		{
			if(output != null)
			{
				JSONObject json = new JSONObject(output);
				
				String status = json.optString("status");
				
				if(getOptions() == null)
					options = new ArrayList<>();
				else
					getOptions().clear();
				
				switch(status)
				{
					case "1":
						// the "none" entry always comes first and starts selected
					    CommunityOption all = new CommunityOption();
					    all.setKey("none");
					    all.setLabel("None");
						all.setSelected(true);
						getOptions().add(0, all);
						
						JSONArray list = json.optJSONArray("list");
						// A missing list array leaves only the "none" entry.
						int size = list != null ? list.length() : 0;
						JSONObject map;
						for(int i = 0; i < size; i++)
						{
							map = list.optJSONObject(i);
							if(map != null)
							{
							    CommunityOption option = new CommunityOption();
							    option.setKey(map.optString("id"));
							    option.setLabel(map.optString("name"));
								option.setSelected(false);
								getOptions().add(option);
							}
						}
						break;
				}
			}
			else
			{
				if(getListener() != null)
					getListener().onError();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Signals busy before the request and idle after parsing, even when parsing failed or the
	 * output was null.
	 */
	public synchronized void fetchCategories()
	{
		ApiRequestTask queueTask = new ApiRequestTask()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				
				if(getListener() != null)
					getListener().onQueueChanged(true);
			}
            
			@Override
		    protected void onPostExecute(String output)
		    {
			    parseCategories(output);
				if(getListener() != null)
					getListener().onQueueChanged(false);
			}
		};
		
		ApiEndpoint endpoint = ApiEndpoint.communitycategories;
	    queueTask.execute(new ApiUrl(endpoint, "communitycategories",
	         AppUtils.displayName).buildUrl(), new ApiParams(endpoint).buildBody());
	}
	
	/**
	 * Any status other than "1" still reports an empty list through onProfilesLoaded; only null
	 * output goes to onError. Each row's note is built from AppUtils.timestamp() and its index i,
	 * and every row is marked sent, whereas createLocalCommunity marks new items pending.
	 */
	private synchronized void parseProfiles(String output, String filter, boolean
	       increment)
	{
		try
		{
			if(output != null)
			{
				JSONObject json = new JSONObject(output);
				
				String status = json.optString("status");
				
				ArrayList<CommunityItem> profiles = new ArrayList<>();
				
				switch(status)
				{
					case "1":
						JSONArray list = json.optJSONArray("list");
						int size = list != null ? list.length() : 0;
						JSONObject map;
						for(int i = 0; i < size; i++)
						{
							map = list.optJSONObject(i);
							if(map != null)
							{
							    CommunityItem profile = new CommunityItem();
								profile.setName(map.optString("id"));
								profile.setTitle(map.optString("name"));
								profile.setUrl(map.optString("description"));
								profile.setType(map.optString("type"));
								profile.setSubtitle(map.optString("number"));
								profile.setLabel(map.optString("url"));
								profile.setKind(map.optString("category"));
								profile.setCategory(map.optString("categoryname"));
								profile.setAvatar(map.optString("members"));
								profile.setDate(map.optString("date"));
								profile.setOwnerName(map.optString("created"));
								profile.setThumbnail(map.optString("founder"));
								profile.setRemark(map.optString("logo"));
								profile.setRole(map.optString("membertype"));
								profile.setPermissions(map.optString("settings"));
								profile.setStatus(map.optString("datastatus"));
								profile.setNote(AppUtils.timestamp() + i);
								profile.setCount(MessageStatus.sent.getCode());
								profiles.add(profile);
							}
						}
						break;
				}
				
				if(getListener() != null)
					getListener().onProfilesLoaded(profiles, filter, increment);
			}
			else
			{
				if(getListener() != null)
					getListener().onError();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * filter and increment are not sent to the server; they pass through unchanged to
	 * onProfilesLoaded. isRefresh decides whether the busy and idle signals fire.
	 */
	public synchronized void fetchProfiles(String token, String section, String query,
	       String filter, boolean increment, boolean isRefresh)
	{
		ApiRequestTask queueTask = new ApiRequestTask()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				
				if(getListener() != null && isRefresh)
					getListener().onQueueChanged(true);
			}
            
			@Override
		    protected void onPostExecute(String output)
		    {
			    parseProfiles(output, filter, increment);
				if(getListener() != null && isRefresh)
					getListener().onQueueChanged(false);
			}
		};
		
		// maps the shown section to the status the server expects
		String status = "Live";

		// For example "Completed" becomes "complete", "Deleted" becomes "inactive", "Draft"
		// becomes "draft", and a null or empty section keeps "Live".
		if(section != null && section.length() > 0)
		{
			if(section.contentEquals("Completed"))
				status = "complete";
			else if(section.contentEquals("Deleted"))
			    status = "inactive";
			else
				status = section.toLowerCase();
		}

		ApiEndpoint endpoint = ApiEndpoint.communityprofiles;
	    queueTask.execute(new ApiUrl(endpoint, "communityprofiles", AppUtils.displayName).buildUrl(),
	         new ApiParams(endpoint).buildBody(token, status, query));
	}
}
