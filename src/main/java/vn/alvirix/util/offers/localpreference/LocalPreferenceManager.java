/*
 * Gives one entry point to four file-backed request stores: pending offers, pending non-incentive
 * link requests, successful offers and unreported requests. Each store is a handler bound to its
 * own file name in a shared folder, and every method delegates to exactly one handler. Handlers
 * reread their file on each call, so results reflect what is on disk. The single instance comes
 * from getInstant, which builds it on first use.
 */
package vn.alvirix.util.offers.localpreference;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import vn.alvirix.util.ads.utils.offline.requests.GetLinkRequest;
import vn.alvirix.util.offers.OfferRequest;

public class LocalPreferenceManager {
	/**
	 * Passed to FileUtils with each file name; the four stores share this folder and differ only
	 * by name.
	 */
	private final static String PREF_FOLDER = File.separator + "data" + File.separator + "alvirix" + File.separator;
	
	private final static String PENDING_FILE_NAME = "pending";
	private final static String NON_INCENT_PENDING_FILE_NAME = "nonincentpending";
	private final static String SUCCESSFUL_FILE_NAME = "successful";
	private final static String UNREPORTED_FILE_NAME = "unreported";
	
	/**
	 * Each handler reads its file as soon as the instance is built.
	 */
	private PreferenceFileHandler pendingPref = new PreferenceFileHandler(PREF_FOLDER, PENDING_FILE_NAME);
	private NonIncentPreferenceFileHandler nonIncentPendingPref = new NonIncentPreferenceFileHandler(PREF_FOLDER, NON_INCENT_PENDING_FILE_NAME);
	private PreferenceFileHandler successfulPref = new PreferenceFileHandler(PREF_FOLDER, SUCCESSFUL_FILE_NAME);
	private PreferenceFileHandler unreportedPref = new PreferenceFileHandler(PREF_FOLDER, UNREPORTED_FILE_NAME);

	private static LocalPreferenceManager instant;
	/**
	 * The first call builds the instance, which loads all four files; later calls return the same
	 * object.
	 */
	public final static LocalPreferenceManager getInstant(){
		if(instant == null){
			instant = new LocalPreferenceManager();
		}
		return instant;
	}
	private LocalPreferenceManager(){
		
	}
	/**
	 * Returns the handler's own map, which the next call to that handler clears and refills, so a
	 * caller that keeps results must copy them.
	 */
	public ConcurrentHashMap<String, OfferRequest> getPendingRequests(){
		return pendingPref.getRequestsList();
	}
	public ConcurrentHashMap<String, GetLinkRequest.LinkRequest> getNonIncentPendingRequests(){
		return nonIncentPendingPref.getRequestsList();
	}
	public ConcurrentHashMap<String, OfferRequest> getSuccessfulRequests(){
		return successfulPref.getRequestsList();
	}
	public ConcurrentHashMap<String, OfferRequest> getUnreportedRequests(){
		return unreportedPref.getRequestsList();
	}
	/**
	 * Keyed by the offer id, so adding a request with an id already stored replaces it and
	 * rewrites the file.
	 */
	public void addPendingRequest(OfferRequest request){
		pendingPref.putReqest(request);
	}
	public void addNonIncentPendingRequest(GetLinkRequest.LinkRequest request){
		nonIncentPendingPref.putReqest(request);
	}
	public void addSuccessfulRequests(OfferRequest request){
		successfulPref.putReqest(request);
	}
	public void addUnreportedRequest(OfferRequest request){
		unreportedPref.putReqest(request);
	}
	public OfferRequest getPendingRequestById(String requestId){
		return pendingPref.getRequestById(requestId);
	}
	public GetLinkRequest.LinkRequest getNonIncentPendingRequestById(String requestId){
		return nonIncentPendingPref.getRequestById(requestId);
	}
	public OfferRequest getSuccessfulRequestById(String requestId){
		return successfulPref.getRequestById(requestId);
	}
	public OfferRequest getUnreportedRequestById(String requestId){
		return unreportedPref.getRequestById(requestId);
	}
	/**
	 * Returns the first request whose package matches the trimmed name, or null for a null or
	 * blank name.
	 */
	public OfferRequest getPendingRequestByPackage(String packageName){
		return pendingPref.getRequestByPackage(packageName);
	}
	public GetLinkRequest.LinkRequest getNonIncentPendingRequestByPackage(String packageName){
		return nonIncentPendingPref.getRequestByPackage(packageName);
	}
	public OfferRequest getSuccessfulRequestByPackage(String packageName){
		return successfulPref.getRequestByPackage(packageName);
	}
	public OfferRequest getUnreportedRequestByPackage(String packageName){
		return unreportedPref.getRequestByPackage(packageName);
	}
	/**
	 * False when the request is null or its id isn't stored; true once the entry is removed and
	 * the file rewritten.
	 */
	public boolean removePendingRequest(OfferRequest request){
		return pendingPref.removeRequest(request);
	}
	public boolean removeNonIncentPendingRequest(GetLinkRequest.LinkRequest request){
		return nonIncentPendingPref.removeRequest(request);
	}
	public boolean removeSuccessfulRequest(OfferRequest request){
		return successfulPref.removeRequest(request);
	}
	public boolean removeUnreportedRequest(OfferRequest request){
		return unreportedPref.removeRequest(request);
	}
}
