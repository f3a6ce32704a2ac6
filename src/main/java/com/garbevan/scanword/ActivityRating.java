/*
 * Shows the online leaderboard screen. On creation it themes and localizes the layout, then, once
 * the scroll panel has been laid out, it sends the player's local statistics to the rating service
 * and caches the returned RatingResult. BuildRatings draws the list chosen by pageNumber
 * (scanwords, time or diamonds) from that cache, plus the player's own row, and the three tab
 * handlers only change pageNumber and redraw. A settings dialog lets the player rename themselves
 * or link and unlink VK (Russian) or Facebook (other languages); each successful server reply
 * patches the cached lists in place and redraws without refetching. Leaving goes to the start
 * screen or back to the game, depending on the fromStart extra.
 */
package com.garbevan.scanword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garbevan.scanword.dbClasses.RatingInfo;
import com.garbevan.scanword.dbClasses.RatingResult;
import com.garbevan.scanword.dbClasses.ScanwordSaveNameInfo;
import com.garbevan.scanword.dbClasses.ScanwordSocialInfo;
import com.garbevan.scanword.dbClasses.ScanwordSocialResult;
import com.garbevan.scanword.dbClasses.SimpleInfo;
import com.garbevan.scanword.dbClasses.SimpleResult;
import com.garbevan.scanword.dbClasses.UserRatings;
import com.appodeal.ads.Appodeal;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityRating extends Activity
{    
   /**
    * Created in onCreate; every server call in this screen goes through its getService().
    */
   RestService restService;

    /**
     * Last successful server reply. It stays null until GetRatingInfo succeeds, which is why every
     * method that reads it first returns early on null or on any missing list.
     */
    RatingResult ratingResult = null;
   
    /**
     * Selected tab: 1 scanwords, 2 time, 3 diamonds. Only the three tab click handlers change it,
     * so it stays within 1..3; the if-chains elsewhere rely on that and do nothing for other
     * values.
     */
    int pageNumber = 1;
    
    /**
     * True unless the launching intent says otherwise; it decides whether leaving opens
     * StartActivity or GameActivity.
     */
    boolean fromStart = true;
    /**
     * gameId and type are read only when fromStart is false and are handed back to GameActivity on
     * exit.
     */
    int gameId;
    Constant.scanwordType type; 
    
    @Override    
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The theme is applied before super.onCreate and setContentView so the inflated views pick
    	// up the dark or light style.
    	if (Constant.IsDarkMode(this))
        {
            this.setTheme(R.style.CustomThemeDark); 
        }
    	else
    	{
    		this.setTheme(R.style.CustomTheme);     		
    	}
    	
        super.onCreate(savedInstanceState);
        
        restService = new RestService();

        setContentView(R.layout.activity_rating);
        // Immersive sticky mode hides the status and navigation bars; the dialogs below copy the
        // same flags so they keep this look.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            // getBoolean returns false when the key is absent, so extras without "fromStart" take
            // the game path, and valueOf then throws if "type" is missing or not a constant name.
            // With no extras at all, fromStart keeps its true default, so LoadGameActivity, which
            // reads type, is only reached after both values were read here.
            fromStart = extras.getBoolean("fromStart");
            if (!fromStart)
            {
            	gameId = extras.getInt("gameId");
                type = Constant.scanwordType.valueOf(extras.getString("type"));                
            }
        }

        //----------- Facebook Login Manager ----------        
        callbackManager = CallbackManager.Factory.create();
        // Facebook login results reach this callback through callbackManager, which
        // onActivityResult feeds. A success goes on to fetch the profile picture, a cancel does
        // nothing, and an error shows a fixed English toast.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        reedFacebookData(loginResult);
                    }

                    @Override
                    public void onCancel()
                    {

                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        Toast.makeText(ActivityRating.this, "There was an error logging into Facebook, please try again later", Toast.LENGTH_SHORT).show();
                    }
                });
	    	
	    // Must run before PreparePagesState, which scales tab padding by Constant.startDensity,
	    // and before any dialog, which uses Constant.dialogPadding.
	    TakeDensity();
				
    	LocaliseInterface();
    	
        // Hides the two Appodeal placements passed as 4 and 8 while this screen is shown.
        Appodeal.hide(this, 4);
        Appodeal.hide(this, 8);

        LinearLayout linear = (LinearLayout) this.findViewById(R.id.rating_scroll_panel);
        // The request is posted to the panel's message queue, so it starts only after the first
        // layout pass. BuildRatings later sizes each row from the scroll view's height, and that
        // height is zero before layout.
        linear.post(
                new Runnable()
                {
                    public void run()
                    {
                    	GetRatingInfo();
                    }
                });

        // The tabs are drawn now with the default pageNumber of 1; the list itself stays empty
        // until the server reply arrives.
        PreparePagesState();
        PrepareInterface();

        if (Constant.IsFirstStartRatingActivity(this))
        {
        	// Shown on top of the screen while the rating request is already queued.
        	Constant.ShowInfoMessage(ActivityRating.this, GetLocale(Constant.GetLanguage(this), "rating_info"));
        }
    }
    
    /**
     * Colours the header, the central panel and the player's own row for the current theme. Each
     * view is skipped if the layout lacks it.
     */
    private void PrepareInterface()
    {
    	boolean isDark = Constant.IsDarkMode(this);
    	
    	LinearLayout head = (LinearLayout) this.findViewById(R.id.rating_header);
        if (head != null)
        {      
        	if (isDark)
        	{
	        	head.setBackgroundColor(ContextCompat.getColor(this, R.color.head_color_dark));
        	}
        	else
        	{
        		head.setBackgroundColor(ContextCompat.getColor(this, R.color.head_color));
        	}
        }
        
        LinearLayout centralPanel = (LinearLayout) this.findViewById(R.id.rating_center_panel);
        if (centralPanel != null)
        {    
        	if (isDark)
        	{
        		centralPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.head_color_dark));
        	}
        	else
        	{
        		centralPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.rating_back));
        	}
        }
        
        LinearLayout selfPanel = (LinearLayout) this.findViewById(R.id.rating_your_rating);
        if (selfPanel != null)
        {    
        	if (isDark)
        	{
        		selfPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.head_color_dark));
        	}
        	else
        	{
        		selfPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.rating_back));
        	}
        }
    }
    
  //---------------- ALL PRO SOCIAL EVENTS-----------------------
    
  //------------ FACEBOOK EVENTS -------------------------------
    
    CallbackManager callbackManager;

    /**
     * Only the public profile is requested; the picture URL is taken from it after login.
     */
    private final List<String> facebookPermissions = Arrays.asList("public_profile");

    /**
     * Asks the Graph API for the signed-in user's id and picture, but the callback does not read
     * that reply. It takes a 100 by 100 picture URI from the SDK's current Profile instead, and
     * sends an empty avatar when no profile is cached. Any exception inside the callback is
     * swallowed, so a failure here ends silently without reaching SaveSocialId.
     */
    private void reedFacebookData(LoginResult auth)
    {        
        GraphRequest request = GraphRequest.newMeRequest(
                auth.getAccessToken(),
                (object, response) -> {
                 try
                 {
                	 
                	 Profile profile = Profile.getCurrentProfile(); 
	                 String avatar = "";
	                 if (profile != null) 
	                 {
	                     // Concatenating with "" turns the Uri into its string form.
	                     avatar = "" + profile.getProfilePictureUri(100, 100);
	                 }
                	 
	                 AfterConnectSocialEvent(avatar);
                 }catch (Exception e){ }

                });

        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,picture");
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * Stores the avatar locally before the server call and links with the fixed social id 1.
     * SaveSocialId clears the stored avatar again if the server rejects the link.
     */
    private void AfterConnectSocialEvent(String avatar)
    {
        //------------ SERVER EVENT AFTER LOGIN -----------------------
        Constant.SaveAvatar(this, avatar);      
        SaveSocialId(1, avatar);
    }
    
    /**
     * Fills the title and the own-place caption for the saved language.
     */
    private void LocaliseInterface()
    {
    	Constant.Languages lang = Constant.GetLanguage(this);
    	
        AutoResizeTextView rating_header = (AutoResizeTextView) this.findViewById(R.id.rating_title);
        if (rating_header != null)
        {            
        	rating_header.setTextAutoSize(GetLocale(lang, "user_ratings"));     	           
        }
        
        AutoResizeTextView playersRating = (AutoResizeTextView) this.findViewById(R.id.ratingYourPlace);
        if (playersRating != null)
        {            
        	// Placeholder shown until BuildRatings replaces it with the player's place.
        	playersRating.setTextAutoSize(GetLocale(lang, "your_place_empty"));     	           
        }
        
    }
    
    /**
     * Computes the shared scale factor once per process, guarded by the static
     * Constant.densityTaked flag, as screen height divided by 580. A 1160-pixel screen gives
     * startDensity 2.0 and dialogPadding 30. The cast truncates startDensity before multiplying,
     * so a 1450-pixel screen gives startDensity 2.5 but dialogPadding 2 * 15 = 30, not 37.
     */
    private void TakeDensity()
    {
    	if (!Constant.densityTaked)
    	{
	    	Constant.densityTaked = true;
	    	DisplayMetrics metrics = new DisplayMetrics();
	        Display display = getWindowManager().getDefaultDisplay();                            
	        display.getMetrics(metrics);
	        
	        Constant.startDensity = metrics.heightPixels / 580f;
	        Constant.dialogPadding = (int) Constant.startDensity * 15;
    	}
    }
    
    //-------------------- VK ---------------
    private static final VKScope[] sMyScope = new VKScope[] {VKScope.PHOTOS}; 
	
    /**
     * Both social SDKs return here. VK.onActivityResult consumes the result when it belongs to a
     * VK login and then calls the callback built above. Any other result goes to the superclass
     * and to the Facebook callbackManager, which fires the LoginManager callback registered in
     * onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        VKAuthCallback callback = new VKAuthCallback()
        {
            @Override
            public void onLogin(VKAccessToken vkAccessToken)
            {
            	// The VK id is stored before the profile lookup, so it stays saved even if the
            	// lookup fails. Only a negative server reply in SaveSocialId resets it to 0.
            	final int UserId = vkAccessToken.getUserId();
            	Constant.SaveVkId(ActivityRating.this, UserId);
            	
            	VKApiCallback<JSONObject> callbackVk = new VKApiCallback<JSONObject>()
		        {
		            @Override
		            public void success(JSONObject result)
		            {   
		                try 
		                {
		                	// users.get answers with an array holding one object per requested id.
		                	// With a single id the first element is this user, and photo_100 is
		                	// the picture URL that is stored and sent to the server. A parse error
		                	// is swallowed, so the link request is then never sent.
		                	JSONArray array = result.getJSONArray("response");
		                	JSONObject dataObj = (JSONObject) array.get(0);
		                			                	
		                	String photo = dataObj.getString("photo_100");
		                	Constant.SaveAvatar(ActivityRating.this, photo);
		                	
		                	SaveSocialId(UserId, photo);
		                	
		                } 
		                catch (JSONException e) { }
		            }

		            @Override
		            public void fail(Exception error)
		            {
		            	
		            }
		        };
		        
		        // The API version is given both to the request constructor and as the explicit v
		        // parameter.
		        VKRequest<JSONObject> vkModel = new VKRequest<JSONObject>("users.get", Constant.VKApiVersion)
		        		.addParam("user_ids", UserId)
		        		.addParam("fields", "id,photo_100")    		
		        		.addParam("v", Constant.VKApiVersion);
		            
		        VK.execute(vkModel, callbackVk);
            }

            @Override
            public void onLoginFailed(VKAuthException authException)
            {
               
            }
        };
        
        // A false return means the result was not a VK login, so it falls through to the default
        // handling and to Facebook.
        if (!VK.onActivityResult(requestCode, resultCode, data, callback))
        {
        	super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Links the social account to the player's server record. When CheckOnInet reports no
     * connection it returns before the progress spinner is created, so no spinner is left open. A
     * transport failure only closes the spinner and leaves the locally saved id and avatar as they
     * were.
     */
    private void SaveSocialId(int id, String avatar)
    {
    	if (!Constant.CheckOnInet(getApplicationContext(), this, true))
    	{
    		return;
    	}
    	
    	Constant.createAndShowProgress(this);
    	
    	ScanwordSocialInfo info = new ScanwordSocialInfo();
        info.password = Constant.GetPassword(this);
        info.user_id = Constant.GetUserId(this);
        info.photo = avatar;
        // Both networks send their id in vk_id; the Facebook path passes 1.
        info.vk_id = id;
        
        restService.getService().ConnectSocial(info, new Callback<ScanwordSocialResult>() 
        {
            @Override
            public void success(ScanwordSocialResult result, Response response) 
            {
            	Constant.closeProgress(ActivityRating.this);
            	
                // A rejected link clears the saved VK id and avatar, so the settings dialog offers
                // linking again.
                if (!result.status)
                {
                	Toast.makeText(ActivityRating.this, GetLocale(Constant.GetLanguage(ActivityRating.this), "link_error"), Toast.LENGTH_SHORT).show();
                	
                	Constant.SaveVkId(ActivityRating.this, 0);
                	Constant.SaveAvatar(ActivityRating.this, "");
                }
                else
                {
                	Toast.makeText(ActivityRating.this, GetLocale(Constant.GetLanguage(ActivityRating.this), "link_success"), Toast.LENGTH_SHORT).show();
                	
                	// The cache is patched first so the redraw shows the new avatar without
                	// another request.
                	UpdateImageInRatings();
                	BuildRatings();
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                Constant.closeProgress(ActivityRating.this);
            }
        });
    }
    
    /**
     * Copies the stored avatar into every cached entry whose id equals the local user id, so the
     * player's picture changes in each of the three lists where they appear. It does nothing
     * unless all three lists exist, the same condition BuildRatings checks.
     */
    private void UpdateImageInRatings()
    {
    	if (ratingResult == null)
    	{
    		return;
    	}
    	
    	if (ratingResult.user_places_scanword == null)
    	{
    		return;
    	}
    	
    	if (ratingResult.user_places_time == null)
    	{
    		return;
    	}
    	
    	if (ratingResult.user_places_diamonds == null)
    	{
    		return;
    	}
    	
    	int userId = Constant.GetUserId(this);
    	String userPhoto = Constant.GetAvatar(this);
    	
    	for(int index = 0; index < ratingResult.user_places_scanword.size(); index++)
		{
			if (ratingResult.user_places_scanword.get(index).id == userId)
			{
				ratingResult.user_places_scanword.get(index).photo = userPhoto;
			}
		}
    	
    	for(int index = 0; index < ratingResult.user_places_time.size(); index++)
		{
			if (ratingResult.user_places_time.get(index).id == userId)
			{
				ratingResult.user_places_time.get(index).photo = userPhoto;
			}
		}
    	
    	for(int index = 0; index < ratingResult.user_places_diamonds.size(); index++)
		{
			if (ratingResult.user_places_diamonds.get(index).id == userId)
			{
				ratingResult.user_places_diamonds.get(index).photo = userPhoto;
			}
		}
    }
    
    /**
     * Same in-memory patch as UpdateImageInRatings, but for the name. It reads the name back
     * through Constant.GetUserName, so callers must save the new name before calling it.
     */
    private void UpdateNameInRatings()
    {
    	if (ratingResult == null)
    	{
    		return;
    	}
    	
    	if (ratingResult.user_places_scanword == null)
    	{
    		return;
    	}
    	
    	if (ratingResult.user_places_time == null)
    	{
    		return;
    	}
    	
    	if (ratingResult.user_places_diamonds == null)
    	{
    		return;
    	}
    	
    	int userId = Constant.GetUserId(this);
    	String userName = Constant.GetUserName(getApplicationContext(), Constant.GetLanguage(this));
    	
    	for(int index = 0; index < ratingResult.user_places_scanword.size(); index++)
		{
			if (ratingResult.user_places_scanword.get(index).id == userId)
			{
				ratingResult.user_places_scanword.get(index).name = userName;
			}
		}
    	
    	for(int index = 0; index < ratingResult.user_places_time.size(); index++)
		{
			if (ratingResult.user_places_time.get(index).id == userId)
			{
				ratingResult.user_places_time.get(index).name = userName;
			}
		}
    	
    	for(int index = 0; index < ratingResult.user_places_diamonds.size(); index++)
		{
			if (ratingResult.user_places_diamonds.get(index).id == userId)
			{
				ratingResult.user_places_diamonds.get(index).name = userName;
			}
		}
    }
    
    //-----------------------------  LOGOUT SOCIAL FORM SERVER ---------------------------
    
    public void ServerSocialLogout(View v)
    {
    	// Сразу сохраним, что соцсеть не подключена, не дожидаясь ответа сервера
    	Constant.SaveVkId(ActivityRating.this, 0);
    	Constant.SaveAvatar(ActivityRating.this, "");
    	
    	// The local state is already cleared above, so an offline player is still shown as
    	// unlinked; only the server call is skipped.
    	if (!Constant.CheckOnInet(getApplicationContext(), this, true))
    	{
    		return;
    	}
    	
    	Constant.createAndShowProgress(this);
    	
    	SimpleInfo info = new SimpleInfo();
        info.password = Constant.GetPassword(this);
        info.user_id = Constant.GetUserId(this);
        
        restService.getService().SocialLogout(info, new Callback<SimpleResult>() 
        {
            @Override
            public void success(SimpleResult result, Response response) 
            {
            	Toast.makeText(ActivityRating.this, GetLocale(Constant.GetLanguage(ActivityRating.this), "link_unlinked"), Toast.LENGTH_SHORT).show();
            	
            	// The avatar is now empty, and getUserLinear shows the default picture for any
            	// avatar not starting with "http".
            	UpdateImageInRatings();
                BuildRatings();
                
            	Constant.closeProgress(ActivityRating.this);
            }

            @Override
            public void failure(RetrofitError error)
            {
                Constant.closeProgress(ActivityRating.this);
            }
        });
    }
    
    /**
     * Styles the three tabs for the current pageNumber and theme. Every tab starts from the light
     * unselected colour, dark mode swaps in the dark unselected colour, and then only the selected
     * tab gets the selected colour and white text. The first and last tabs get left and right
     * rounded shapes from Constant, while the middle one gets a plain colour. The caption below
     * explains the criterion of the selected page.
     */
    private void PreparePagesState()
    {   
    	Constant.Languages lang = Constant.GetLanguage(this);
    	boolean isDark = Constant.IsDarkMode(this);
    	
    	AutoResizeTextView page1 = (AutoResizeTextView) this.findViewById(R.id.rating_page1);
    	AutoResizeTextView page2 = (AutoResizeTextView) this.findViewById(R.id.rating_page2);
    	AutoResizeTextView page3 = (AutoResizeTextView) this.findViewById(R.id.rating_page3);
    	
    	int pageColor1 = R.color.head_color, pageColor2 = R.color.head_color, pageColor3 = R.color.head_color;
    	if (isDark)
    	{
    		pageColor1 = R.color.page_not_selected_color_dark;
    		pageColor2 = R.color.page_not_selected_color_dark;
    		pageColor3 = R.color.page_not_selected_color_dark;
    	}
    	
    	if (pageNumber == 1)
    	{
    		pageColor1 = isDark ? R.color.page_selected_color_dark : R.color.start_page_selected;
    	}
    	
    	if (pageNumber == 2)
    	{
    		pageColor2 = isDark ? R.color.page_selected_color_dark : R.color.start_page_selected;
    	}
    	
    	if (pageNumber == 3)
    	{
    		pageColor3 = isDark ? R.color.page_selected_color_dark : R.color.start_page_selected;
    	}
    	
    	if(page1 != null)
    	{
    		if (pageNumber == 1)
        	{
    			page1.setTextColor(ContextCompat.getColor(this, R.color.white));
        	}
    		else
    		{
    			page1.setTextColor(ContextCompat.getColor(this, R.color.start_page_text_notselected));
    		}  
    		
    		// Horizontal padding scales with the screen: at startDensity 2.0 each side gets 4
    		// pixels.
    		page1.setPadding((int)(2 * Constant.startDensity), 0, (int)(2 * Constant.startDensity), 0);
    		page1.setTextSizeFull(17);
    		page1.setTextAutoSize(GetLocale(lang, "scanwords"));    		
    		page1.setBackground(Constant.GetPageShapeLeft(this, pageColor1));
    		
    	}    	 
    	
    	if(page2 != null)
    	{
    		if (pageNumber == 2)
        	{
    			page2.setTextColor(ContextCompat.getColor(this, R.color.white));
        	}
    		else
    		{
    			page2.setTextColor(ContextCompat.getColor(this, R.color.start_page_text_notselected));
    		}
    		
    		page2.setPadding((int)(2 * Constant.startDensity), 0, (int)(2 * Constant.startDensity), 0);
    		page2.setTextSizeFull(17);
    		page2.setTextAutoSize(GetLocale(lang, "time"));
    		page2.setBackgroundColor(ContextCompat.getColor(this, pageColor2));
    	}    	 
    	
    	if(page3 != null)
    	{
    		if (pageNumber == 3)
        	{
    			page3.setTextColor(ContextCompat.getColor(this, R.color.white));
        	}
    		else
    		{
    			page3.setTextColor(ContextCompat.getColor(this, R.color.start_page_text_notselected));
    		}
    		
    		page3.setPadding((int)(2 * Constant.startDensity), 0, (int)(2 * Constant.startDensity), 0);
    		page3.setTextSizeFull(17);
    		page3.setTextAutoSize(GetLocale(lang, "diamonds"));
    		page3.setBackground(Constant.GetPageShapeRight(this, pageColor3));
    	}
    	
    	AutoResizeTextView pageInfo = (AutoResizeTextView) this.findViewById(R.id.rating_more_info);
    	if (pageInfo != null)
    	{
    		if (isDark)
           	{
       			pageInfo.setTextColor(ContextCompat.getColor(this, R.color.game_center_headers_dark));
           	}
       		else
       		{
       			pageInfo.setTextColor(ContextCompat.getColor(this, R.color.dialog_result_counters));
       		} 
    		
    		// Stays empty only if pageNumber were outside 1..3.
    		String text = "";
    		
    		if (pageNumber == 1)
    		{
    			text = GetLocale(lang, "rating_scans"); 
    		}
    		if (pageNumber == 2)
    		{
    			text = GetLocale(lang, "rating_time"); 
    		}
    		if (pageNumber == 3)
    		{
    			text = GetLocale(lang, "rating_diamond"); 
    		}
    		
    		pageInfo.setTextSizeFull(10);
    		pageInfo.setTextAutoSize(text);
    	}    	
    }
    
    //------------------ SETTINGS DIALOG --------------------
    public void ShowSettingsDialog(View v)
    {
    	Constant.playSound(this, "dialog");
    	
    	final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating_settings);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null)
        {
            // The window is kept non-focusable while it is shown, with the activity's immersive
            // flags copied onto it, so the dialog does not bring the system bars back; focus is
            // restored after show.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        LinearLayout back = (LinearLayout) dialog.findViewById(R.id.ratingSetDialogBackLinear);
        if (back!= null)
        {
            back.setPadding(Constant.dialogPadding,Constant.dialogPadding,Constant.dialogPadding,Constant.dialogPadding);
            back.setBackground(Constant.GetShapeForDialog(this));
        }

        Constant.Languages lang = Constant.GetLanguage(this);

        AutoResizeTextView header = (AutoResizeTextView) dialog.findViewById(R.id.dialog_rating_settings_header);
        if (header != null)
        {
            header.setTextColor(Constant.GetDialogTextColor(this));
            header.setTextSizeFull(20);
            header.setTextAutoSize(GetLocale(lang, "rating_settings"));
        }
        
        AutoResizeTextView info = (AutoResizeTextView) dialog.findViewById(R.id.dialog_rating_settings_info);
        if (info != null)
        {
            info.setTextColor(Constant.GetDialogTextColor(this));
            info.setTextSizeFull(20);
            info.setTextAutoSize(GetLocale(lang, "rating_link_info"));
        }

        AutoResizeTextView nameBtn = (AutoResizeTextView) dialog.findViewById(R.id.dialog_rating_settings_name);
        if (nameBtn != null)
        {
            UpdateButtonSettings(nameBtn, GetLocale(lang, "change_name"));
            nameBtn.setOnClickListener((View v1) ->
            {
                ShowChangeNameDialog(v1);
                dialog.cancel();
            });
        }

        AutoResizeTextView connectBtn = (AutoResizeTextView) dialog.findViewById(R.id.dialog_rating_settings_vkconnect);
        if (connectBtn != null)
        {
            UpdateButtonSettings(connectBtn, GetLocale(lang, ""));

            // Russian players link through VK, and the label follows the saved VK id, where 0
            // means unlinked. Other languages use Facebook, and the label follows whether a saved
            // avatar exists.
            if (lang == Constant.Languages.Russian)
            {   
              if (Constant.GetVkId(this) == 0)
              {
                  connectBtn.setTextAutoSize(GetLocale(lang, "connect_fb"));
              }       
              else
              {
                  connectBtn.setTextAutoSize(GetLocale(lang, "logout_fb"));
              }       
          }
          else
          {
              if (Constant.GetAvatar(this).equals(""))
              {
                  connectBtn.setTextAutoSize(GetLocale(lang, "connect_fb"));
              }
              else
              {
                  connectBtn.setTextAutoSize(GetLocale(lang, "logout_fb"));
              }
          }
            
            
            connectBtn.setOnClickListener((View v1) ->
            {
               // The same decision is taken again at click time from the stored state, so the
               // action matches the current link status.
               if (lang == Constant.Languages.Russian)
               {
                        if (Constant.GetVkId(this) == 0)
                        {
                        	ConnectVKClick(v1);
                        }
                        else
                        {
                        	ServerSocialLogout(v1);
                        }
               }
               else
               {
                        if (Constant.GetAvatar(this).equals(""))
                        {
                        	ConnectFbClick(v1);
                        }
                        else
                        {
                        	ServerSocialLogout(v1);
                        }
               }

                dialog.cancel();
            });
        }

        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.dialog_rating_settings_closebtn);
        if (closeBtn != null)
        {
            closeBtn.setOnClickListener((View v1) ->
            {
            	Constant.playSound(this, "button_click");

                dialog.cancel();
            });
        }

        dialog.show();

        // Focus is allowed again only after show, once the immersive flags are in place.
        if (window != null)
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Gives a dialog button single-line auto-shrinking text at the shared dialog size and the
     * dialog button shape.
     */
    private void UpdateButtonSettings(AutoResizeTextView btn, String text)
    {
    	btn.SetSigleLineAutoResize(true);
    	btn.setTextSizeFull(Constant.dialogBtnTextSize);
        btn.setBackground(Constant.GetShapeForDialogBtn(this));
        btn.setTextAutoSize(text); 
    }
    
    /**
     * Starts VK authorization for the scopes in sMyScope; the result returns through
     * onActivityResult.
     */
    public void ConnectVKClick(View v)
	{
		Constant.playSound(this, "button_click");
		
		VK.login(this, Arrays.asList(sMyScope));
		
	}
    
    private long changeAvatarFb = 0;
	/**
	 * Ignores taps within 2000 ms of the previous one, measured with elapsedRealtime so wall-clock
	 * changes have no effect. The timestamp is updated before the connectivity check, so even an
	 * offline tap blocks the next two seconds. Logging out first drops any current Facebook
	 * session before the new login; the outcome arrives in the LoginManager callback set up in
	 * onCreate.
	 */
	public void ConnectFbClick(View v)
	{
		if (SystemClock.elapsedRealtime() - changeAvatarFb < 2000)
        {
            return;
        }
        changeAvatarFb = SystemClock.elapsedRealtime();
		
		Constant.playSound(this, "button_click");
		
    	if (!Constant.CheckOnInet(getApplicationContext(), this, true))
    	{
    		return;
    	}
    	    	
		LoginManager.getInstance().logOut();
		LoginManager.getInstance().logInWithReadPermissions(this, facebookPermissions);
	}
    
    /**
     * Builds the rename dialog, which can be dismissed with back. Save passes the field's text
     * unchanged, even when empty, to SaveRatingName, and the server's reply decides whether the
     * name is accepted.
     */
    public void ShowChangeNameDialog(View v)
	{
    	Constant.playSound(this, "dialog");

		final Dialog dialog = new Dialog(ActivityRating.this,  R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_newname);
		dialog.setCancelable(true);
		
		Window window = dialog.getWindow();
        if (window != null)
        {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

		Constant.Languages lang = Constant.GetLanguage(this);
				
		LinearLayout backLinear = (LinearLayout) dialog.findViewById(R.id.dialogNameBackLinear);
		if (backLinear != null)
		{
			backLinear.setPadding(Constant.dialogPadding,Constant.dialogPadding,Constant.dialogPadding,Constant.dialogPadding);
			backLinear.setBackground(Constant.GetShapeForDialog(this));
		}
		
		AutoResizeTextView header = (AutoResizeTextView) dialog.findViewById(R.id.newNameHeader);
		if (header != null)
		{
			header.setTextColor(Constant.GetDialogTextColor(this));
			header.setTextSizeFull(20);
			header.setTextAutoSize(GetLocale(lang, "new_name"));
		}
				
		AutoResizeTextView saveBtn = (AutoResizeTextView) dialog.findViewById(R.id.newname_save);
		if (saveBtn != null)
		{
			UpdateButtonSettings(saveBtn, GetLocale(lang, "save"));
			
			saveBtn.setOnClickListener((View v1) ->
	        {
				// Stays empty if the layout has no edit field.
				String name = "";
				EditText nameText = (EditText) dialog.findViewById(R.id.newname_name_edit);	        	
	        	if (nameText != null)
	        	{
	        		name = nameText.getText().toString();
	        	}	        	
	        	
	        	SaveRatingName(name);
	            dialog.cancel();    	            
	        });
		}
		
		AutoResizeTextView cancelBtn = (AutoResizeTextView) dialog.findViewById(R.id.newname_cancel);
		if (cancelBtn != null)
		{
			UpdateButtonSettings(cancelBtn, GetLocale(lang, "close"));
			
			cancelBtn.setOnClickListener((View v1) ->
	        {
				Constant.playSound(this, "button_click");
				
	            dialog.cancel();    	            
	        });
		}
		
		dialog.show();
		
		if (window != null)
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);           
        }
	}
        
    /**
     * Tapping the tab already shown only plays the sound. Otherwise the tabs are restyled and the
     * list is redrawn from the cached reply, with no new request.
     */
    public void RatingPage1Click(View v)
    {
    	Constant.playSound(this, "button_click");
    	
    	if (pageNumber == 1)
    	{
    		return;
    	}
    	    	
    	pageNumber = 1;
    	PreparePagesState();
    	BuildRatings();
    }
    
    /**
     * Same as RatingPage1Click for the time page, whose values are shown as minutes and seconds.
     */
    public void RatingPage2Click(View v)
    {
    	Constant.playSound(this, "button_click");
    	
    	if (pageNumber == 2)
    	{
    		return;
    	}
    	
    	pageNumber = 2;
    	PreparePagesState();
    	BuildRatings();
    }
    
    /**
     * Same as RatingPage1Click for the diamonds page.
     */
    public void RatingPage3Click(View v)
    {
    	Constant.playSound(this, "button_click");
    	
    	if (pageNumber == 3)
    	{
    		return;
    	}
    	
    	pageNumber = 3;
    	PreparePagesState();
    	BuildRatings();
    }
    
    /**
     * Maps the app language to the server's language token; English and any language not listed
     * here fall back to "english".
     */
    private String GetServerLangParam(Constant.Languages language)
    {
    	if (language == Constant.Languages.Russian)
		{
			return "russian";
		}
		if (language == Constant.Languages.French)
		{
			return "fr";
		}
		if (language == Constant.Languages.Deutch)
		{
			return "de";
		}
		if (language == Constant.Languages.Italian)
		{
			return "it";
		}
		if (language == Constant.Languages.Spain)
		{
			return "es";
		}
		
		return "english";
    }
    
    /**
     * The name is saved locally only after the server reports success, and SaveUserName must come
     * before UpdateNameInRatings because that method reads the name back from storage. A negative
     * status shows the server's own message and keeps the old name. A transport failure shows
     * connection_error.
     */
    public void SaveRatingName(String name)
    {
    	if (!Constant.CheckOnInet(getApplicationContext(), this, true))
    	{
    		return;
    	}
    	
    	Constant.createAndShowProgress(this);
    	
    	final Constant.Languages lang = Constant.GetLanguage(this);
    	
    	ScanwordSaveNameInfo info = new ScanwordSaveNameInfo();
        info.user_id = Constant.GetUserId(this);
        info.password = Constant.GetPassword(this);
        info.name = name;
        info.language = GetServerLangParam(lang);
        
        restService.getService().SaveRatingName(info, new Callback<SimpleResult>() 
        {
            @Override
            public void success(SimpleResult result, Response response) 
            {
                Constant.closeProgress(ActivityRating.this);
                
                if (result.status)
                {
                	Constant.SaveUserName(ActivityRating.this, name);              	
                	UpdateNameInRatings();
                	BuildRatings();                
                	Toast.makeText(ActivityRating.this, GetLocale(lang, "name_changed"), Toast.LENGTH_SHORT).show();
                }
                else
                {
                	Constant.ShowInfoMessage(ActivityRating.this, result.message);
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                Constant.closeProgress(ActivityRating.this);
                
                Constant.ShowInfoMessage(ActivityRating.this, GetLocale(lang, "connection_error"));
            }
        });
    }
    
	/**
	 * Uploads the player's local statistics and receives the leaderboards in the same reply. Every
	 * counter is read with the language postfix, so the figures sent belong to the current
	 * language only. Only a reply with status true replaces ratingResult; a negative status or a
	 * failure keeps any earlier cache and shows connection_error.
	 */
	public void GetRatingInfo()
    {
    	if (!Constant.CheckOnInet(getApplicationContext(), this, true))
    	{
    		return;
    	}
    	
    	Constant.createAndShowProgress(this);
    	
    	final Constant.Languages lang = Constant.GetLanguage(this);
    	
    	String preffix = Constant.GetLangPostfix(lang);
    	
    	RatingInfo info = new RatingInfo();
        info.user_id = Constant.GetUserId(this);
        info.password = Constant.GetPassword(this);
        // The cast binds before the division, so the stored average is truncated to int and then
        // divided by 1000 with integer division: 83500 becomes 83.
        info.time = (int)Constant.GetAverageTime(this, preffix) / 1000;
        info.rating_scanword = Constant.GetStatRatingAnswered(this, preffix);
        info.total_scanword = Constant.GetStatScanwordTotal(this, preffix);
        info.daily_scanwords = Constant.GetLastDailyIdIndex(this, preffix);
        info.diamonds = Constant.GetDiamondsCount(this, preffix);
        info.gallery = Constant.GetTotalOpenedPictureLayersCount(this, preffix);
        info.collections = Constant.GetCollectionOpenedCount(this, preffix);
        info.stars = Constant.GetTotalStarsCount(this, preffix);
        info.language = GetServerLangParam(lang);
        
        restService.getService().GetRatings(info, new Callback<RatingResult>() 
        {
            @Override
            public void success(RatingResult result, Response response) 
            {
            	Constant.closeProgress(ActivityRating.this);
            	
            	if (result.status)
            	{
            		ratingResult = result;
            		BuildRatings();
            	}
            	else
            	{
            		Constant.ShowInfoMessage(ActivityRating.this, GetLocale(lang, "connection_error"));
            	}
            }

            @Override
            public void failure(RetrofitError error)
            {
                Constant.closeProgress(ActivityRating.this);
                
                Constant.ShowInfoMessage(ActivityRating.this, GetLocale(lang, "connection_error"));
            }
        });
    }
    
    /**
     * Redraws the current page from ratingResult. All three lists must be present even though only
     * one is shown. It then sets the place caption and passes the page's list, the player's place
     * and the player's value to the overload.
     */
    private void BuildRatings()
	{
		if (ratingResult == null)
		{
			return;
		}
		
		if (ratingResult.user_places_scanword == null)
		{
			return;
		}
		
		if (ratingResult.user_places_time == null)
		{
			return;
		}
		
		if (ratingResult.user_places_diamonds == null)
		{
			return;
		}
    	
    	int userPlace = 0;
    	
    	if (pageNumber == 1)
    	{
    		userPlace = ratingResult.totalPlacesScanword;
    	}
    	if (pageNumber == 2)
    	{
    		userPlace = ratingResult.totalPlacesTime;
    	}
    	if (pageNumber == 3)
    	{
    		userPlace = ratingResult.totalPlacesDiamonds;
    	}
    	
    	boolean isDark = Constant.IsDarkMode(this);
    	Constant.Languages languages = Constant.GetLanguage(this);
    	
    	AutoResizeTextView yourPlace = (AutoResizeTextView) this.findViewById(R.id.ratingYourPlace);
        if (yourPlace != null)
        {
        	if (isDark)
           	{
        		yourPlace.setTextColor(ContextCompat.getColor(this, R.color.game_center_headers_dark));
           	}
       		else
       		{
       			yourPlace.setTextColor(ContextCompat.getColor(this, R.color.dialog_result_counters));
       		}
        	
        	// A positive place is appended to the localized prefix, for example place 12 shows
        	// that prefix followed by 12; zero or less shows the empty-place text.
        	if (userPlace > 0)
        	{
        		yourPlace.setTextSizeFull(20);
        		yourPlace.setTextAutoSize(GetLocale(languages, "your_place_in") + userPlace);
        	}
        	else
        	{
        		yourPlace.setTextSizeFull(20);
        		yourPlace.setTextAutoSize(GetLocale(languages, "your_place_empty"));
        	}
        }
    	
        if (pageNumber == 1)
        {
        	BuildRatings(ratingResult.user_places_scanword, ratingResult.myPlaceScanword, ratingResult.myRatingScanword);
        }
        if (pageNumber == 2)
        {
        	BuildRatings(ratingResult.user_places_time, ratingResult.myPlaceTime, ratingResult.myRatingTime);
        }
        if (pageNumber == 3)
        {
        	BuildRatings(ratingResult.user_places_diamonds, ratingResult.myPlaceDiamonds, ratingResult.myRatingDiamonds);
        }		
	}
    
    
    /**
     * Formats seconds as minutes and zero-padded seconds: 125 gives "2:05". There is no hour
     * field, so 3600 gives "60:00".
     */
    private String GenerateTimeText(int seconds)
    {
    	int mins = seconds / 60;		    		   
	    int second = seconds - (mins * 60);
	    return mins + ":" + (second < 10 ? "0" + second : "" + second);
    }
    
	/**
	 * Rebuilds both the leaderboard panel and the own-row panel from scratch on every call, so
	 * repeated calls never duplicate rows. Rows appear in the order received, numbered index + 1,
	 * and a row is highlighted when its id equals the local user id. The own row uses the locally
	 * stored avatar and name rather than the server's, and myPlace as its position.
	 */
	private void BuildRatings(ArrayList<UserRatings> ratings, int myPlace, int myResult)
	{
		LinearLayout ratings_out_layer = (LinearLayout) this.findViewById(R.id.rating_scroll_panel);
		if (ratings_out_layer == null)
		{
			return;
		}
		
		if (ratings_out_layer.getChildCount() > 0)
		{
			ratings_out_layer.removeAllViews();
		}    	
		
		Constant.Languages languages = Constant.GetLanguage(this);
		
		boolean isDark = Constant.IsDarkMode(this);
    	
		ScrollView scroll = (ScrollView) this.findViewById(R.id.rating_scroll);
		// Each row is a seventh of the visible scroll height: a 980-pixel scroll view gives
		// 140-pixel rows. Before layout this height is 0, which is why the first request is posted
		// after layout.
		int height = scroll.getHeight() / 7;
    	
    	for(int index = 0; index < ratings.size(); index++)
    	{
    		String countText = ratings.get(index).level + "";
    		// Values on the time page are seconds, shown through GenerateTimeText; the other pages
    		// show the raw number.
    		if (pageNumber == 2)
    		{
    			countText = GenerateTimeText(ratings.get(index).level);
    		}
    		
    		String photo = ratings.get(index).photo;
    		String name = ratings.get(index).name;
    		
    		ratings_out_layer.addView(getUserLinear(photo, countText, name, height, index + 1, Constant.GetUserId(this) == ratings.get(index).id, ratings.get(index).id, false, isDark, languages));
    	}
    	
    	// A trailing spacer of 5% of a row height, 7 pixels for 140-pixel rows, keeps the last row
    	// off the panel edge.
    	FrameLayout fillSpace = new FrameLayout(this);
    	fillSpace.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) Math.round(height * 0.05))); 
    	ratings_out_layer.addView(fillSpace);
    	    
    	//--------------------- MY SELFE PLACE ---------------------------------
    	LinearLayout ratings_my_layer = (LinearLayout) this.findViewById(R.id.rating_your_rating);
    	if (ratings_my_layer.getChildCount() > 0)
		{
			ratings_my_layer.removeAllViews();
		}  
    	
    	// A value of 0 means the player has no result on this page. The diamonds page has its own
    	// message, and the other two pages share no_rating_scans.
    	if (myResult == 0)
    	{
    		AutoResizeTextView textHead = new AutoResizeTextView(this);   	   
         	textHead.setTextSizeFull(15);
         	
         	if (pageNumber == 3)
        	{
        		textHead.setTextAutoSize(GetLocale(languages, "no_rating_diamonds"));	
        	} 
         	else
         	{
            	textHead.setTextAutoSize(GetLocale(languages, "no_rating_scans"));
         	}
         	
         	textHead.setTextColor(ContextCompat.getColor(this, R.color.white));
         	textHead.setGravity(Gravity.CENTER);
         	
         	ratings_my_layer.addView(textHead);
    	}
    	else
    	{
	    	String countTextSelf = "" + myResult;
    		if (pageNumber == 2)
    		{
    			countTextSelf = GenerateTimeText(myResult);
    		} 
	    	
	        // isBig is true only here, which widens the position and name areas of the player's
	        // own row.
	        ratings_my_layer.addView(getUserLinear(Constant.GetAvatar(this), countTextSelf, Constant.GetUserName(getApplicationContext(), languages), height, myPlace, true, Constant.GetUserId(this), true, isDark, languages));
    	}    	        
	}
	
	/**
	 * Looks up a localized string by key through the application context.
	 */
	private String GetLocale(Constant.Languages lang, String key)
    {
        return Constant.GetLocalization(getApplicationContext(), key, lang);
    }
	  
	/**
	 * Inflates one row from layout_rating_template and fills the position, the panel images, the
	 * avatar, the name and the value; any view the template lacks is skipped. isSelf switches to
	 * the highlighted drawables and colours. isBig, together with isSelf, also sets the position
	 * frame and name to layout weights 2 and 8.
	 */
	private LinearLayout getUserLinear(String avatar, String result, String name, int height, int position, Boolean isSelf, int playerNumber, Boolean isBig, boolean darkMode, Constant.Languages lang)
	{
		LinearLayout line = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_rating_template, null);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		// The margins are raw pixels and are not scaled by startDensity.
		lineParams.setMargins(10, 10, 10, 0);
		line.setLayoutParams(lineParams);
		 	 	
		AutoResizeTextView position_template = (AutoResizeTextView) line.findViewById(R.id.rating_position_template);
		if (position_template != null)
		{
			position_template.setVisibility(View.VISIBLE);
			position_template.setSingleLine(true);
			position_template.isSingleLine = true;
			position_template.setTextSizeFull(15);
			position_template.setTextAutoSize(String.valueOf(position));
		}
		
		if (isSelf && isBig)
		{
			FrameLayout frameLayout = (FrameLayout)line.findViewById(R.id.rating_position_frame);
			LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
			if(frameLayout != null)
			{
				frameLayout.setLayoutParams(pLayoutParams);
			}			
		}
		
		ImageButton ratingAvaHole = (ImageButton) line.findViewById(R.id.avatar_rating_hole);
		if (ratingAvaHole != null)
		{
			if (isSelf)
			{
				if (darkMode)
				{
					ratingAvaHole.setImageResource(R.drawable.rating_my_panel_left_dark);
				}
				else
				{
					ratingAvaHole.setImageResource(R.drawable.rating_my_panel_left);
				}
			}
			else
			{
				if (darkMode)
				{
					ratingAvaHole.setImageResource(R.drawable.rating_panel_left_dark);
				}
				else
				{
					ratingAvaHole.setImageResource(R.drawable.rating_panel_left);
				}
			}
		}
		
		ImageButton image_template = (ImageButton) line.findViewById(R.id.rating_template_avatar);
		if (image_template != null)
		{
			// A null avatar is treated as empty. Anything not starting with "http", including the
			// empty avatar after unlinking, shows the default picture; a URL is loaded by a new
			// ImageLoader, which shows the progress drawable until the image arrives.
			if (avatar == null)
			{
				avatar = "";
			}
			
			if (!avatar.startsWith("http"))
			{
				image_template.setImageResource(R.drawable.default_avatar_for_ratings);	
			}
			else
			{
				ImageLoader imgLoader = new ImageLoader(getApplicationContext());
				imgLoader.DisplayImage(avatar, R.drawable.progress, image_template);
			}
		}
				
		AutoResizeTextView user_name_template = (AutoResizeTextView) line.findViewById(R.id.user_name_rating_template);
		if (user_name_template != null)
		{
			// Players without a name are shown as the localized "player" word followed by their
			// id, for example that word plus 57 for id 57.
			if (name == null || name.isEmpty())
			{
				name = GetLocale(lang, "player") + playerNumber;
			}
			
			user_name_template.setSingleLine(true);
			user_name_template.isSingleLine = true;
			user_name_template.setTextSizeFull(18);
			user_name_template.setTextAutoSize(name);
			
			if (isSelf)
			{
				user_name_template.setTextColor(ContextCompat.getColor(this, R.color.white));
				user_name_template.setBackgroundColor(ContextCompat.getColor(this, R.color.rating_text_color));
				
				if (isBig)
				{
					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8);
					user_name_template.setLayoutParams(textParams);
				}
			}
			else
			{
				user_name_template.setTextColor(ContextCompat.getColor(this, R.color.rating_text_color));
			}
			
		}
		
		AutoResizeTextView rating_count_template = (AutoResizeTextView) line.findViewById(R.id.rating_count_template);
		if (rating_count_template != null)
		{
			rating_count_template.setTextSizeFull(18);
			rating_count_template.setTextAutoSize(result);
			
			if (isSelf)
			{
				// The player's own value gets the highlighted right-hand panel and white text;
				// other rows keep the template background.
				Constant.setBack(this, rating_count_template, R.drawable.rating_my_panel_rigth);
				rating_count_template.setTextColor(ContextCompat.getColor(this, R.color.white));
			}
			else
			{
				rating_count_template.setTextColor(ContextCompat.getColor(this, R.color.rating_text_color));
			}
			
		}
		
		return line;
	}
    
    @Override
    public void onStart()
    {
    	super.onStart();
    }
    
    /**
     * Handler for the header's back button; it routes the same way as onBackPressed.
     */
    public void LoadStartActivity(View v)
	{
		Constant.playSound(this, "button_click");
		
		if (fromStart)
		{
			LoadStartActivity();
		}
		else
		{
			LoadGameActivity();
		}			
	}
    
    /**
     * super is not called. The activity finishes itself and starts a new instance of the target
     * screen with the custom transition.
     */
    @Override
    public void onBackPressed()
    {
    	Constant.playSound(this, "button_click");
    	
    	if (fromStart)
		{
			LoadStartActivity();
		}
		else
		{
			LoadGameActivity();
		}			
    }
    
    public void LoadStartActivity()
	{			
		finish();
		Intent mainIntent = new Intent(this, StartActivity.class);
		startActivity(mainIntent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}
    
    /**
     * Returns to the game that opened this screen. type.name() needs type set, which onCreate
     * guarantees whenever fromStart is false.
     */
    public void LoadGameActivity()
	{			
		finish();
		Intent mainIntent = new Intent(this, GameActivity.class);
		mainIntent.putExtra("gameId", gameId);
        mainIntent.putExtra("type", type.name());
		startActivity(mainIntent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    }      
    
    /**
     * Releases the header background through App and runs the shared cleanup in Constant. Any
     * exception is swallowed, so teardown cannot crash the app.
     */
    @Override
	protected void onDestroy() 
    {
        super.onDestroy();
        
        try
        {
	        App app = ((App)ActivityRating.this.getApplication());    		
	    	app.unloadBackground(ActivityRating.this.findViewById(R.id.rating_head));       
	
	        Constant.onDestroy(ActivityRating.this);
        }
        catch (Exception ex)
        {
        	
        }
    }
}
