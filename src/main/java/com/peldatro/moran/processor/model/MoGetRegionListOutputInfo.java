/*
 * Holds a region-list response as a three-level tree: one MoCity with a list of MoDistrict
 * entries, each with a list of MoRegion entries. Unlike the other envelopes here, its error is a
 * MoAccountResInfo.ErrorInfo, and it also carries a status string.
 */
package com.peldatro.moran.processor.model;

import java.util.List;

public class MoGetRegionListOutputInfo {
    private String succ;
    /**
     * Starts as "", while succ starts as null.
     */
    private String status = "";
    private MoAccountResInfo.ErrorInfo error;
    private MoCity data = null;
	
	public MoCity getData() {
		return data;
	}

	public void setData(MoCity data) {
		this.data = data;
	}

	public String getSucc() {
        return succ;
    }
    
    public void setSucc(String succ) {
        this.succ = succ;
    }
    
    public MoAccountResInfo.ErrorInfo getError() {
        return error;
    }

    public void setError(MoAccountResInfo.ErrorInfo error) {
        this.error = error;
    }
    
    public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * A non-static inner class, so creating one with new needs an enclosing
	 * MoGetRegionListOutputInfo instance.
	 */
	public class MoCity {
		private String city_name = "";
		/**
		 * The field is named district while its accessors say Districts, so any mapping keyed on
		 * field names sees "district".
		 */
		private List<MoDistrict> district = null;
		
		public String getCity_name() {
			return city_name;
		}
		public void setCity_name(String city_name) {
			this.city_name = city_name;
		}
		public List<MoDistrict> getDistricts() {
			return district;
		}
		public void setDistricts(List<MoDistrict> districts) {
			this.district = districts;
		}
	}
	
	public class MoDistrict {
		private String district_name = "";
		/**
		 * Counts are kept as Strings defaulting to "", so callers must parse them before doing
		 * arithmetic.
		 */
		private String district_cnt = "";
		/**
		 * Holds MoRegion items; stays null until set.
		 */
		private List<MoRegion> neighborhoods = null;
		
		public String getDistrict_name() {
			return district_name;
		}
		public void setDistrict_name(String district_name) {
			this.district_name = district_name;
		}
		public String getDistrict_cnt() {
			return district_cnt;
		}
		public void setDistrict_cnt(String district_cnt) {
			this.district_cnt = district_cnt;
		}
		public List<MoRegion> getNeighborhoods() {
			return neighborhoods;
		}
		public void setNeighborhoods(List<MoRegion> neighborhoods) {
			this.neighborhoods = neighborhoods;
		}
	}
	
	public class MoRegion {
		private String region_name = "";
		private String region_cnt = "";
		
		public String getRegion_name() {
			return region_name;
		}
		public void setRegion_name(String region_name) {
			this.region_name = region_name;
		}
		public String getRegion_cnt() {
			return region_cnt;
		}
		public void setRegion_cnt(String region_cnt) {
			this.region_cnt = region_cnt;
		}
	}
}
