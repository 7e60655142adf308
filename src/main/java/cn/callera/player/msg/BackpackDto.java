/*
 * Copies a backpack into a response message: its capability and one item DTO per entry of its item
 * list.
 */
package cn.callera.player.msg;

import cn.callera.broadcast.GeneralResponse;
import cn.callera.player.model.Backpack;
import cn.callera.player.model.PackItem;

import java.util.List;

public class BackpackDto extends GeneralResponse{
    private int capability;
    private PackItemDto[] dtos;
    
    public BackpackDto() {
    }
    
    public BackpackDto(Backpack backpack) {
        // With a null backpack, capability stays 0 and dtos stays null rather than an empty array.
        if(backpack == null)return;
        this.capability = backpack.capability;
        List<PackItem> allItems = backpack.allItems;
        // Array index i matches list position i, so item order is kept; an empty list gives a
        // zero-length array.
        dtos = new PackItemDto[allItems.size()];
        for (int i = 0; i < allItems.size(); i++) {
            dtos[i] = allItems.get(i).toDto();
        }
    }

    public PackItemDto[] getDtos() {
        return dtos;
    }

    public void setDtos(PackItemDto[] dtos) {
        this.dtos = dtos;
    }

	public int getCapability() {
		return capability;
	}

	public void setCapability(int capability) {
		this.capability = capability;
	}
    
}
