/*
 * Stores incentive offer requests in a map keyed by offer id, backed by a text file with one
 * pipe-separated line per request. Each public method reloads the map from the file before acting,
 * and put and remove then write the full map back, so changes by any handler instance on the same
 * file are seen on the next call. The line layout is id, campaign name, value, money, currency,
 * package name, action type, session code and tracker flag.
 */
package vn.alvirix.util.offers.localpreference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

import vn.alvirix.util.ads.utils.FileUtils;
import vn.alvirix.util.offers.Offer;
import vn.alvirix.util.offers.OfferRequest;

public class PreferenceFileHandler {
	private File pendingRequestsFile;
	private String strFolderName;
	private String strFileName;
	/**
	 * One map instance for the handler's lifetime, emptied and rebuilt on every read.
	 */
	private ConcurrentHashMap<String, OfferRequest> requests;
	public PreferenceFileHandler(String folder, String fileName) {
		pendingRequestsFile = FileUtils.getFile(folder, fileName);
		strFolderName = folder;
		strFileName = fileName;
		requests = new ConcurrentHashMap<String, OfferRequest>();
		// Loads whatever the file already holds; an absent file leaves the map empty.
		read();
	}
	public ConcurrentHashMap<String, OfferRequest> getRequestsList(){
		read();
		return requests;
	}
	public void putReqest(OfferRequest request){
		read();
		// The offer id is the key, so at most one request per offer is stored.
		requests.put(request.getOffer().getId(), request);
		save();
	}
	public OfferRequest getRequestById(String requestId){
		if(requestId == null) return null;
		read();
		return requests.get(requestId);
	}
	public OfferRequest getRequestByPackage(String packageName){
		// A blank or null name matches nothing; otherwise the first request whose offer package
		// equals the trimmed name wins.
		if(packageName == null || packageName.trim().equals("")) return null;
		read();
		for(OfferRequest request : requests.values()){
			if(packageName.trim().equals(request.getOffer().getPackageName())){
				return request;
			}
		}
		return null;
	}
	public boolean removeRequest(OfferRequest request){
		read();
		// Returns false, without writing, when the request is null or its offer id isn't stored.
		if (request == null || !requests.containsKey(request.getOffer().getId())) {
            return false;
        }
		requests.remove(request.getOffer().getId());
		save();
		return true;
	}
	private boolean save() {
		try {
			pendingRequestsFile = FileUtils.getNewFile(strFolderName, strFileName);
			// Append mode on the file from FileUtils.getNewFile; the whole map is written every
			// time.
			FileWriter f = new FileWriter(pendingRequestsFile, true);
			BufferedWriter bw = new BufferedWriter(f);
			for (OfferRequest request : requests.values()) {
				// Fields are written in the order read expects; changing that order means changing
				// both methods.
				bw.write(request.getOffer().getId() + "|"
						+ request.getOffer().getCampaignName() + "|" + request.getOffer().getAlvirixValue() + "|"
						+ request.getOffer().getMoney() + "|" + request.getOffer().getCurrency() + "|"
						+ request.getOffer().getPackageName() + "|" + request.getOffer().getActionType() + "|"
						+ request.getSessionCode() +"|" +  request.getOffer().isHasTracker() + "\n");
			}

			bw.flush();
			bw.close();	
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	} 
	
	private void read() {
		// Must run before parsing so entries deleted from the file leave the map.
		requests.clear();
		InputStream fis;
		try {
			fis = new FileInputStream(pendingRequestsFile);
			 //don't change the "UTF-8"
            BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));

            String line;
            while ((line = br.readLine()) != null) {
                // Example: "o7|Camp|3|50|VND|com.y|open|abc|false" yields 9 parts; a line with
                // fewer than 8 parts throws ArrayIndexOutOfBoundsException and is skipped.
                String[] split = line.split("\\|");
                Offer offer = new Offer();
                try {
	               offer.setId(split[0]);
	               offer.setCampaignName(split[1]);
	               // Value and money must be whole numbers; otherwise the line is dropped by the
	               // inner catch.
	               offer.setAlvirixValue(Integer.parseInt(split[2]));
	               offer.setMoney(Integer.parseInt(split[3]));
	               offer.setCurrency(split[4]);
	               offer.setPackageName(split[5]);
	               offer.setActionType(split[6]);
	               OfferRequest request = new OfferRequest(offer);
	               request.setSessionCode(split[7]);
	               // A ninth field is optional, so lines that lack the tracker flag still load.
	               if (split.length > 8)
	               offer.setHasTracker(Boolean.parseBoolean(split[8]));
	               requests.put(offer.getId(), request);
                } catch (Exception e) {
				}
            }
            br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
